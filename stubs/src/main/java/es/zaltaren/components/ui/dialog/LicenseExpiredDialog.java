// Stand-in for the maker's dialog shown when the account's licence has expired (the server
// answered 402): the user can close it, ask for an upgrade or write to support.
package es.zaltaren.components.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class LicenseExpiredDialog {

    public interface LicenseExpiredCallback {
        void onCancel();

        void onUpgrade();

        void onOpenEmail();
    }

    private LicenseExpiredDialog() {
    }

    public static Dialog create(Activity activity, final LicenseExpiredCallback callback) {
        return new AlertDialog.Builder(activity)
                .setTitle("Licence expired")
                .setMessage("The licence of this account has expired.")
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.onCancel())
                .setPositiveButton("Upgrade", (dialog, which) -> callback.onUpgrade())
                .setNeutralButton("Contact us", (dialog, which) -> callback.onOpenEmail())
                .setCancelable(false)
                .create();
    }
}
