/*
 * Ties a WifiController to a ForegroundTracker. While registered, going to the background restores
 * the Wi-Fi state. Unregistering restores it once more before detaching.
 */
package es.zaltaren.maps.internal;

import androidx.annotation.NonNull;

/**
 * This class will manage the registration of the foreground listener and restores the wifi state.
 */
public class ListenerRegistration implements ForegroundTracker.ForegroundListener {

    public WifiController wifiProvider;
    public ForegroundTracker registry;

    public ListenerRegistration(@NonNull WifiController wifiController,
                                @NonNull ForegroundTracker registry) {
        this.wifiProvider = wifiController;
        this.registry = registry;
    }

    public void register() {
        this.registry.addListener(this);
    }

    public void unregister() {
        wifiProvider.restoreWifiState();
        registry.removeListener(this);
        // registry is cleared after removal, so register must not be called again on this
        // instance.
        registry = null;
    }

    @Override
    public void onForeground() {
    }


    @Override
    public void onBackground() {
        wifiProvider.restoreWifiState();
    }


}
