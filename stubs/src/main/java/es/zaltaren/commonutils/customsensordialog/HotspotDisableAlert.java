// Stand-in for the maker's device helper that asks the user to turn the Wi-Fi hotspot off before
// positioning. Shows a dialog only while the hotspot is on.
package es.zaltaren.commonutils.customsensordialog;

import android.app.AlertDialog;
import android.content.Context;

import es.zaltaren.commonutils.hotspotdisablermonitor.HotspotManager;

public class HotspotDisableAlert {

    private final Context context;

    private HotspotDisableAlert(Context context) {
        this.context = context;
    }

    public static HotspotDisableAlert create(Context context) {
        return new HotspotDisableAlert(context);
    }

    public void showIfApplies() {
        if (!new HotspotManager(context).isEnabled()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("Wi-Fi hotspot")
                .setMessage("Turn the Wi-Fi hotspot off: positioning cannot scan Wi-Fi while it is on.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
