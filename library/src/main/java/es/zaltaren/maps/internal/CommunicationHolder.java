/*
 * Holds one shared ThemeLoader, reached through the INSTANCE singleton, that init builds from a
 * CommunicationManager and AppPreferences; getSession returns null until init runs, and each later
 * init replaces the stored loader.
 */
package es.zaltaren.maps.internal;

import es.zaltaren.sdk.communication.CommunicationManager;

public class CommunicationHolder {

    public static final CommunicationHolder INSTANCE = new CommunicationHolder();
    public ThemeLoader session;

    public static CommunicationHolder getInstance() {
        return INSTANCE;
    }

    public void init(CommunicationManager communicationManager, AppPreferences preferences) {
        this.session = ThemeLoader.create(communicationManager, preferences);
    }

    public ThemeLoader getSession() {
        return session;
    }
}
