// Stand-in for the maker's dialog that explains positioning before its first start. It applies
// once per install: the first time it shows the explanation and calls back when the user closes
// it; afterwards it calls back at once. The callback is what starts positioning.
package es.zaltaren.commonutils.customsensordialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

public class PositioningInfoAlert {

    public interface Callback {
        void onContinue();
    }

    private static final String PREFS = "es.zaltaren.commonutils";
    private static final String KEY_SHOWN = "positioning_info_shown";

    private final Context context;
    private final Callback callback;

    private PositioningInfoAlert(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    public static PositioningInfoAlert create(Context context, Callback callback) {
        return new PositioningInfoAlert(context, callback);
    }

    public void showIfApplies() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_SHOWN, false)) {
            callback.onContinue();
            return;
        }
        prefs.edit().putBoolean(KEY_SHOWN, true).apply();
        new AlertDialog.Builder(context)
                .setTitle("Indoor positioning")
                .setMessage("Your position is computed from the Wi-Fi and Bluetooth signals and the motion sensors of this device.")
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> callback.onContinue())
                .show();
    }
}
