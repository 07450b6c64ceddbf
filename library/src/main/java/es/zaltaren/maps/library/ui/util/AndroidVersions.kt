package es.zaltaren.maps.library.ui.util

import android.os.Build

/**
 * It allows checking the Android version in an encapsulated manner.
 */
public class AndroidVersions {

    public enum class ActivationState {
        ACTIVATED,
        DEACTIVATED
    }

    public companion object VersionChecks {

        @JvmStatic
        public fun isPieOrNewer(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
        /**
         * Strictly after API 28, so this is false on Pie itself, unlike isPieOrNewer.
         */
        @JvmStatic
        public fun isAfterPie(): Boolean = Build.VERSION.SDK_INT > Build.VERSION_CODES.P

    }

}
