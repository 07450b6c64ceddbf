// Stand-in for the maker's device helper that warns when the device lacks sensors positioning
// uses. Shows a dialog only when the accelerometer, gyroscope or magnetometer is missing.
package es.zaltaren.commonutils.customsensordialog;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

public class HardwareWarningAlert {

    private final Context context;

    private HardwareWarningAlert(Context context) {
        this.context = context;
    }

    public static HardwareWarningAlert create(Context context) {
        return new HardwareWarningAlert(context);
    }

    public void showIfApplies() {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        List<String> missing = new ArrayList<>();
        if (sensors == null || sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) missing.add("accelerometer");
        if (sensors == null || sensors.getDefaultSensor(Sensor.TYPE_GYROSCOPE) == null) missing.add("gyroscope");
        if (sensors == null || sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) == null) missing.add("compass");
        if (missing.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("Sensors")
                .setMessage("This device has no " + String.join(", ", missing) + ". Positioning may be less accurate.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
