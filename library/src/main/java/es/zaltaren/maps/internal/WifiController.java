/*
 * Wraps the system WifiManager to read and turn on Wi-Fi; enabledByApp marks whether
 * restoreWifiState should turn Wi-Fi back on.
 */
package es.zaltaren.maps.internal;

import android.content.Context;
import android.net.wifi.WifiManager;

import androidx.annotation.NonNull;

public class WifiController implements Tag {

    public final WifiManager wifiManager;

    public boolean enabledByApp;

    public WifiController(@NonNull WifiManager manager) {
        this.wifiManager = manager;
    }

    public static WifiController create(Context context) {
        // The application context keeps the manager from being tied to a short-lived context such
        // as an activity.
        Context applicationContext = context.getApplicationContext();
        WifiManager wm = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
        return new WifiController(wm);
    }

    public void restoreWifiState() {
        boolean isWifiEnabled = isWifiEnabled();
        // Wi-Fi is turned on only if the flag is set and Wi-Fi is now off; the flag is cleared
        // either way, so a second call does nothing.
        boolean needToRestoreWifiState = enabledByApp && !isWifiEnabled;
        if (needToRestoreWifiState) {
            enableWifi();
        }
        enabledByApp = false;
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    /**
     * setWifiEnabled is called only while Wi-Fi is off.
     */
    public void enableWifi() {
        if (!isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }
}
