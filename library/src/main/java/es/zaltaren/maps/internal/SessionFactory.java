/*
 * Builds a Session from the stored building credentials, returning null when the building id or
 * name is missing, so callers must check.
 */
package es.zaltaren.maps.internal;

import android.content.Context;

public class SessionFactory {

    public static Session createSession(Context context) {
        CredentialsProvider credentialsProvider = new CredentialsProvider();
        BuildingKey credentials = credentialsProvider.getCredentials(context);
        if (credentials.getBuildingId() == null || credentials.getBuildingName() == null) {
            return null;
        }
        return new Session(credentials);
    }
}
