// Stand-in for the maker's SDK helper that makes sure Google Play Services for AR (ARCore, needed
// for camera positioning) is on the device. Plain: it asks the package manager whether ARCore is
// installed; if so it succeeds, otherwise it opens ARCore's store page and reports the install
// request (or an error when no store can open it).
package es.zaltaren.sdk.location.internal.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class ArCoreInstaller {

    public static final String ARCORE_PACKAGE = "com.google.ar.core";

    public interface Callback {
        void onError(String message);

        void onInstallRequested();

        void onSuccess();
    }

    private final Activity activity;

    public ArCoreInstaller(Activity activity) {
        this.activity = activity;
    }

    public void install(Callback callback) {
        try {
            activity.getPackageManager().getPackageInfo(ARCORE_PACKAGE, 0);
            callback.onSuccess();
            return;
        } catch (PackageManager.NameNotFoundException notInstalled) {
            // Asked for below.
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ARCORE_PACKAGE)));
            callback.onInstallRequested();
        } catch (ActivityNotFoundException e) {
            callback.onError("Google Play Services for AR is not installed and no store can install it");
        }
    }
}
