/*
 * Copies the settings of a location request into stored location preferences, and can first merge
 * the request with a remote configuration. execute checks the remote-config flag, hands the local
 * request to the repository for merging, and in both merge outcomes writes the chosen request into
 * the preferences before reporting through ResultCallback.
 */
package es.zaltaren.maps.internal

import es.zaltaren.sdk.location.LocationRequest
import es.zaltaren.sdk.location.OutdoorLocationOptions

class LocationRequestApplier(
    private val locationRequestRepository: LocationRequestRepository,
    val prefs: LocationPreferences
) {

    /**
     * Here success is true only when the repository merged the request, and request is the merged
     * request or the unchanged local one.
     */
    interface ResultCallback {
        fun onResult(success: Boolean, request: LocationRequest)
    }

    /**
     * With remote config off, the local request is returned as a failure and preferences are not
     * touched. If the merge fails, the local request is still written to preferences but reported
     * as unsuccessful.
     */
    fun execute(localRequest: LocationRequest, callback: ResultCallback) {
        val useRemoteConfig = prefs.isUseRemoteConfig
        if (!useRemoteConfig) {
            callback.onResult(false, localRequest)
            return
        }
        // The caller's callback is invoked only from within these two merge outcomes, once the
        // remote-config flag is set.
        locationRequestRepository.merge(localRequest, object : LocationRequestRepository.MergeCallback {
            override fun onMerged(request: LocationRequest) {
                // Preferences are written before the caller is notified, so the caller sees the
                // updated values.
                applyToPreferences(request)
                callback.onResult(true, request)
            }
            override fun onMergeFailed() {
                applyToPreferences(localRequest)
                callback.onResult(false, localRequest)
            }
        })
    }

    /**
     * Only fields the request sets (non-null) overwrite preferences; a null field keeps the stored
     * value.
     */
    private fun applyToPreferences(request: LocationRequest) {
        request.useWifi()?.let { prefs.setUseWifi(it) }
        request.useBle()?.let { prefs.setUseBle(it) }
        request.autoEnableBleDuringPositioning()?.let { prefs.setAutoEnableBleDuringPositioning(it) }

        // The provider is stored as a boolean: SUPPORT stores true and any other provider stores
        // false.
        request.getIndoorProvider()?.let {
            prefs.setSupportIndoorProvider(it == LocationRequest.IndoorProvider.SUPPORT)
        }

        request.useGps()?.let { prefs.setUseGps(it) }
        // Preferences keep only whether the mode is BY_FOOT_VISUAL_ODOMETRY; any other mode stores
        // false.
        request.getMotionMode()?.let { motionMode ->
            prefs.setByFootVisualOdometry(motionMode == LocationRequest.MotionMode.BY_FOOT_VISUAL_ODOMETRY)
        }

        request.useGyro()?.let { prefs.setUseGyro(it) }
        request.useCompass()?.let { prefs.setUseCompass(it) }
        request.useBarometer()?.let { prefs.setUseBarometer(it) }
        request.isIgnoreWifiThrottling()?.let { prefs.setIgnoreWifiThrottling(it) }
        request.useLocationsCache()?.let { prefs.setUseLocationsCache(it) }
        request.useForegroundService()?.let { prefs.setUseForegroundService(it) }
        request.useDeadReckoning()?.let { prefs.setUseDeadReckoning(it) }
        // The displacement is converted to Float because that is the type the preference setter
        // takes.
        request.getSmallestDisplacement()?.let { prefs.setSmallestDisplacement(it.toFloat()) }

        // Milliseconds are stored as whole seconds, truncated: 2500 ms becomes 2.
        request.getInterval()?.let { prefs.setInterval(it.toInt() / 1000) }
        // Unlike getInterval, this value is stored without any unit conversion.
        request.getRealtimeUpdateInterval()?.let { prefs.setRealtimeUpdateInterval(it) }
        request.useBatterySaver()?.let { prefs.setUseBatterySaver(it) }
        request.useGlobalLocation()?.let { prefs.setUseGlobalLocation(it) }

        // The options object is used without a null check, but each of its fields is still applied
        // only when it is set.
        val outdoorOptions: OutdoorLocationOptions = request.getOutdoorLocationOptions()
        outdoorOptions.buildingDetector?.let { prefs.setBuildingDetector(it) }
        outdoorOptions.centerPositionInBuildingDuringTransition()
            ?.let { prefs.setCenterPositionInBuildingDuringTransition(it) }
        outdoorOptions.isOutdoorPositionsEnabled()?.let { prefs.setOutdoorPositionsEnabled(it) }
        // These intervals become fractional seconds, so 1500 ms is stored as 1.5 rather than
        // truncated.
        outdoorOptions.getComputeInterval()?.let { prefs.setComputeInterval(it.toInt() / 1000.0) }
        outdoorOptions.getUpdateInterval()?.let { prefs.setUpdateInterval(it.toInt() / 1000.0) }
        outdoorOptions.getAverageSnrThreshold()?.let { prefs.setAverageSnrThreshold(it.toFloat()) }
    }

    companion object {
        /**
         * This holds the simple class name, which is "LocationRequestApplier".
         */
        val TAG = LocationRequestApplier::class.simpleName
    }
}
