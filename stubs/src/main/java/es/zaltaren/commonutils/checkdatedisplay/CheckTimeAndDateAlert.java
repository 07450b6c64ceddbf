// Stand-in for the maker's device helper that warns when the device's date and time are set by
// hand (positioning needs network time). Shows a dialog only when automatic time is off.
package es.zaltaren.commonutils.checkdatedisplay;

import android.app.AlertDialog;
import android.content.Context;
import android.provider.Settings;

public class CheckTimeAndDateAlert {

    private final Context context;

    private CheckTimeAndDateAlert(Context context) {
        this.context = context;
    }

    public static CheckTimeAndDateAlert create(Context context) {
        return new CheckTimeAndDateAlert(context);
    }

    public void showIfApplies() {
        if (Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 1) != 0) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("Date and time")
                .setMessage("The date and time of this device are set by hand. Turn on automatic date and time for positioning to work.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
