package es.zaltaren.maps.internal;

import android.os.Build;

public class VersionUtils {
    /*
    * Whether the device runs Android 9 (Pie).
    * */
    public static boolean isAndroidPie() {
        // True only on API 28; later releases return false.
        return (Build.VERSION.SDK_INT == Build.VERSION_CODES.P);
    }
}
