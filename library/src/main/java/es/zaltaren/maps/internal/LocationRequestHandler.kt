/*
 * Decides which LocationRequest the caller should use and copies that request's settings into
 * AppPreferences. When remote config is off, execute hands back the local request at once with
 * useRequest false and writes no settings. Otherwise it asks the LocationUpdater for a merged
 * request. On success it saves the merged request's settings and reports true; on error it saves
 * the local request's settings and reports false. The callback may therefore run right away or
 * later, depending on when the updater answers.
 */
package es.zaltaren.maps.internal

import es.zaltaren.sdk.location.LocationRequest
import es.zaltaren.sdk.location.OutdoorLocationOptions

class LocationRequestHandler(
    private val locationRequestRepository: LocationUpdater,
    val prefs: AppPreferences
) {
    interface ResultCallback {
        fun onResult(
            useRequest: Boolean,
            locationRequest: LocationRequest
        )
    }
    fun execute(
        localRequest: LocationRequest,
        callback: ResultCallback
    ) {
        val useRemoteConfig = prefs.isUseRemoteConfig()

        if (!useRemoteConfig) {
            callback.onResult(false, localRequest)
            return
        }

        locationRequestRepository.requestUpdates(localRequest, object : LocationUpdater.UpdateCallback {
            override fun onLocationChanged(mergedLocationRequest: LocationRequest) {
                applyRequestSettings(mergedLocationRequest)
                callback.onResult(true, mergedLocationRequest)
            }

            // The local request's settings are still saved here, so the preferences match
            // whichever request the caller is told to use.
            override fun onUpdateError() {
                applyRequestSettings(localRequest)
                callback.onResult(false, localRequest)
            }
        })
    }

    /**
     * Most settings are written only when the request's getter returns non-null, so an unset value
     * keeps its stored preference. Intervals are divided by 1000 before storing; the outdoor
     * compute and update intervals divide by 1000.0, so 1500 becomes 1.5.
     */
    private fun applyRequestSettings(request: LocationRequest) {
        request.useWifi()?.let { prefs.setPositUseWifi(it) }
        request.useBle()?.let { prefs.setPositUseBle( it) }
        request.autoEnableBleDuringPositioning()?.let { prefs.setAutoBluetooth( it) }
        val indoorProvider = request.getIndoorProvider()
        prefs.setSupportMode( indoorProvider?.equals(LocationRequest.IndoorProvider.SUPPORT)!! )
        request.useGps()?.let { prefs.setPositUseGps( it) }

        // Camera use is stored as true only for BY_FOOT_VISUAL_ODOMETRY; any other non-null motion
        // mode stores false.
        request.getMotionMode()?.let { motionMode ->
            prefs.setPositUseCamera( motionMode == LocationRequest.MotionMode.BY_FOOT_VISUAL_ODOMETRY )
        }
        request.useGyro()?.let { prefs.setPositUseGyro( it) }
        request.useCompass()?.let { prefs.setPositUseCompass( it) }
        request.useBarometer()?.let { prefs.setPositUseBarometer( it) }
        request.isIgnoreWifiThrottling()?.let { prefs.setIgnoreWifiThrottling( it) }
        request.useLocationsCache()?.let { prefs.setUseLocationsCache( it) }
        request.useForegroundService()?.let { prefs.setUseForegroundService( it) }
        request.useDeadReckoning()?.let { prefs.setUseDeadReckoning( it) }
        request.getSmallestDisplacement()?.let { prefs.setSmallestDisplacement( it.toFloat()) }
        request.getInterval()?.let { prefs.setUpdatesInterval( it / 1_000) }
        request.getRealtimeUpdateInterval()?.let { prefs.setRealtimeUpdateInterval( it) }
        request.useBatterySaver()?.let { prefs.setBatterySaver( it) }
        request.useGlobalLocation()?.let { prefs.setGlobalPositioningEnabled( it) }

        val outdoorLocationOptions: OutdoorLocationOptions = request.getOutdoorLocationOptions()
        outdoorLocationOptions.getBuildingDetector()?.let{ prefs.setBuildingDetectorConfig( it) }
        outdoorLocationOptions.centerPositionInBuildingDuringTransition()?.let { prefs.setPreferPreliminaryIndoorLocation( it) }
        outdoorLocationOptions.isOutdoorPositionsEnabled()?.let { prefs.setOpenSkyDetector( it) }
        outdoorLocationOptions.getComputeInterval()?.let { prefs.setComputeInterval( it / 1_000.0) }
        outdoorLocationOptions.getUpdateInterval()?.let { prefs.setUpdateInterval( it / 1_000.0) }
        outdoorLocationOptions.getAverageSnrThreshold()?.let { prefs.setMinimumSnr( it.toFloat()) }
    }

    companion object {
        val TAG : String? = LocationRequestHandler::class.simpleName
    }
}
