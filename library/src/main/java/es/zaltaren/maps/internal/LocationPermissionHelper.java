/*
 * Checks, requests and reports the runtime permissions and location settings that positioning
 * needs. checkAndRequestPermissions gathers any missing location permissions and, from Android 12,
 * Bluetooth permissions into one request, and returns false while that request is pending, with
 * the answer going to the activity's permission callback. The instance methods only query state or
 * show dialogs, and the dialogs send the user to the system location settings through
 * openLocationSettings. Whether GPS matters at all comes from the SDK configuration's
 * getUseExternalLocaltions flag.
 */
package es.zaltaren.maps.internal;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import es.zaltaren.maps.library.R;
import es.zaltaren.sdk.ZaltarenSdk;

import java.util.ArrayList;
import java.util.List;

public class LocationPermissionHelper {

    public LocationPermissionHelper() {

    }

    /**
     * Returns true only when nothing needs requesting; false means a request was started and its
     * outcome arrives later.
     */
    public static boolean checkAndRequestPermissions(Activity activity) {

        // GPS is needed unless the SDK uses external locations
        boolean isGpsLocationNeeded = !ZaltarenSdk.configuration().getUseExternalLocaltions();
        // Below Marshmallow or without GPS there is nothing to request
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !isGpsLocationNeeded) {
            // Bluetooth permissions are skipped on this path too, so below Marshmallow or with
            // external locations nothing at all is requested.
            return true;
        }

        // Gps permissions required
        int coarsePermissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
        int finePermissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        List<String> permissions = new ArrayList<String>();

        // Request both location permissions if neither is granted
        if (finePermissionCheck != PackageManager.PERMISSION_GRANTED && coarsePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // On Android 12 and above, scan and connect are runtime permissions, each checked
        // separately and added only when missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            int scanPermissionCheck = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.BLUETOOTH_SCAN);

            int connectPermissionCheck = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.BLUETOOTH_CONNECT);

            if (scanPermissionCheck != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.BLUETOOTH_SCAN);
            }

            if (connectPermissionCheck != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
            }
        }

        if (permissions.size() > 0) {
            // The activity receives 981 as the request code in its permission result callback.
            activity.requestPermissions(permissions.toArray(new String[0]), 981);
            return false;
        }

        return true;

    }

    public static void openLocationSettings(Context context) {
        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Needed because the context may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(myIntent);
    }

    /**
     * Same test that checkAndRequestPermissions uses to decide whether to request anything.
     */
    public boolean isGpsRequired() {
        return !ZaltarenSdk.configuration().getUseExternalLocaltions();
    }

    public boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Any exception from the provider query is logged and treated as GPS disabled.
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public boolean hasLocationPermissions(Context context) {
        // Coarse location alone does not satisfy this; fine location is required, plus both
        // Bluetooth permissions on Android 12 and above.
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && hasBluetoothScanPermission(context) && hasBluetoothConnectPermission(context);
    }

    public boolean hasBluetoothScanPermission(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN)
                    == PackageManager.PERMISSION_GRANTED;
        }

        // Before Android 12 this runtime permission does not exist, so it counts as granted.
        return true;
    }

    public boolean hasBluetoothConnectPermission(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                    == PackageManager.PERMISSION_GRANTED;
        }

        return true;
    }

    public boolean hasCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public void showLocationServicesDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable by back press or outside tap, so the user must pick one of the two
        // buttons.
        builder.setCancelable(false);
        builder.setTitle(context.getString(R.string.zaltaren_operation_required));
        builder.setMessage(context.getResources().getString(R.string.zaltaren_gps_network_not_enabled));
        builder.setPositiveButton(context.getResources().getString(R.string.zaltaren_open_location_settings), (dialog, which) -> LocationPermissionHelper.openLocationSettings(context));
        builder.setNegativeButton(context.getString(R.string.zaltaren_cancel), (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    public void showCoarseLocationDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle(context.getString(R.string.zaltaren_operation_required));
        builder.setMessage(context.getResources().getString(R.string.zaltaren_coarse_location_not_enabled));
        builder.setPositiveButton(context.getResources().getString(R.string.zaltaren_open_location_settings), (dialog, which) -> LocationPermissionHelper.openLocationSettings(context));
        builder.setNegativeButton(context.getString(R.string.zaltaren_cancel), (dialog, which) -> dialog.dismiss());
        builder.show();
    }
}
