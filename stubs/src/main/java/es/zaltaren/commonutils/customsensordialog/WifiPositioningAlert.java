// Stand-in for the maker's device helper that asks the user to turn Wi-Fi on for better
// positioning. Shows a dialog only while Wi-Fi is off.
package es.zaltaren.commonutils.customsensordialog;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiPositioningAlert {

    private final Context context;

    private WifiPositioningAlert(Context context) {
        this.context = context;
    }

    public static WifiPositioningAlert create(Context context) {
        return new WifiPositioningAlert(context);
    }

    public void showIfApplies() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null || wifiManager.isWifiEnabled()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("Wi-Fi")
                .setMessage("Turn Wi-Fi on: positioning is more accurate with Wi-Fi scans.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
