// Stand-in for the maker's device helper that tells whether the Wi-Fi hotspot (tethering) is on,
// which blocks Wi-Fi scans. Reads the system's Wi-Fi access-point state; a device that does not
// tell counts as off.
package es.zaltaren.commonutils.hotspotdisablermonitor;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

public class HotspotManager {

    private final Context context;

    public HotspotManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isEnabled() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return false;
        }
        try {
            // A system API, not in the public SDK.
            Method isWifiApEnabled = WifiManager.class.getMethod("isWifiApEnabled");
            return Boolean.TRUE.equals(isWifiApEnabled.invoke(wifiManager));
        } catch (Throwable notAvailable) {
            return false;
        }
    }
}
