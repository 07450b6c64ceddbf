/*
 * Turns stored settings into a LocationRequest and starts positioning with it. startPositioning
 * picks a remote request, which is the builder's defaults, or a local one assembled from many
 * AppPreferences flags. Either way, an optional RequestInterceptors gets the builder last and
 * returns the request. LocationRequestHandler then decides which request is used, and only in its
 * callback are the LocationTracker started and OnRequestReady told. A local request without global
 * positioning needs a current building from the CurrentBuildingProvider.
 */
package es.zaltaren.maps.internal;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import es.zaltaren.commonutils.wifidisablemonitor.WifiDisablerMonitor;
import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.location.LocationListener;
import es.zaltaren.sdk.location.LocationRequest;
import es.zaltaren.sdk.location.OutdoorLocationOptions;

public class PositioningStarter {

    public static final String TAG = "sa";

    public final LocationUpdater locationConfig;
    public CurrentBuildingProvider<BuildingState> buildingProvider;
    public LocationTracker locationTracker;
    public AppPreferences remoteConfig;

    /**
     * When set, both request builders hand their builder here instead of calling build, so the
     * customizer decides the final request.
     */
    @Nullable
    public RequestInterceptors requestCustomizer;

    public PositioningStarter(AppPreferences remoteConfig, CurrentBuildingProvider<BuildingState> buildingProvider, LocationTracker locationTracker, LocationUpdater locationConfig) {
        this.buildingProvider = buildingProvider;
        this.locationTracker = locationTracker;
        this.remoteConfig = remoteConfig;
        this.locationConfig = locationConfig;
    }

    /**
     * If buildLocalRequest throws BuildingMissingException, the method leaves before
     * LocationRequestHandler runs: nothing is started and callback is not called.
     */
    public void startPositioning(
            LocationListener locationListener, WifiDisablerMonitor.OnWifiDisabledListener wifiDisabledListener,
            OnRequestReady callback) throws BuildingMissingException {
        boolean useRemoteConfig = remoteConfig.isUseRemoteConfig();
        new StringBuilder().append("Started ")
                .append(TAG).append("#execute()" + ". UseRemoteConfig = ").append(useRemoteConfig);
        LocationRequest request;
        if (useRemoteConfig) {
            request = buildRemoteRequest();
        } else {
            request = buildLocalRequest();
        }
        // The chosen request may differ from the one built above; the tracker and the callback
        // both get the chosen one, the tracker first.
        new LocationRequestHandler(locationConfig, remoteConfig).execute(request, (useRequest, chosenRequest) -> {
            new StringBuilder()
                    .append("execute: starting positioning with request: ")
                    .append(chosenRequest);
            locationTracker.start(chosenRequest, locationListener, wifiDisabledListener);
            callback.onReady(chosenRequest);
        });
    }

    public void setRequestCustomizer(@Nullable RequestInterceptors customizer) {
        this.requestCustomizer = customizer;
    }

    /**
     * Camera use selects visual odometry for walking; otherwise the SDK's default motion mode is
     * kept.
     */
    @VisibleForTesting
    public LocationRequest.MotionMode getMotionMode(boolean useCamera) {
        return useCamera
                ? LocationRequest.MotionMode.BY_FOOT_VISUAL_ODOMETRY
                : LocationRequest.DEFAULT_MOTION_MODE;
    }

    /**
     * Only the customizer, if any, adds settings here: without it no building identifier or
     * outdoor options are set.
     */
    public final LocationRequest buildRemoteRequest() {

        LocationRequest.Builder builder = new LocationRequest.Builder();

        if (requestCustomizer != null) {
            return requestCustomizer.buildLocationRequest(builder);
        }

        return builder.build();
    }

    public final LocationRequest buildLocalRequest() {
        boolean useWifi = remoteConfig.isPositUseWifi();
        boolean useBle = remoteConfig.isPositUseBle();
        boolean autoEnableBle = remoteConfig.isAutoBluetooth();
        LocationRequest.IndoorProvider indoorProvider = getIndoorProvider(remoteConfig);
        boolean useGPS = remoteConfig.isPositUseGps();
        boolean useCamera = remoteConfig.isPositUseCamera();
        boolean useGyro = remoteConfig.isPositUseGyro();
        boolean useCompass = remoteConfig.isPositUseCompass();
        boolean useBarometer = remoteConfig.isPositUseBarometer();
        boolean ignoreWifiThrottling = remoteConfig.isIgnoreWifiThrottling();
        boolean useLocationsCache = remoteConfig.isUseLocationsCache();
        boolean useForegroundService = remoteConfig.isUseForegroundService();
        boolean useDeadReckoning = remoteConfig.isUseDeadReckoning();

        // A stored value that fails to parse leaves 0f.
        float smallestDisplacement = 0f;
        try {
            smallestDisplacement = remoteConfig.getSmallestDisplacement();
        } catch (NumberFormatException ignored) {
        }

        // The setting is in seconds: 5 becomes 5000 ms, and a parse failure leaves 1000. Values
        // above 2147483 seconds overflow the int product.
        int interval = 1000;
        try {
            interval = remoteConfig.getUpdatesInterval() * 1000;
        } catch (NumberFormatException ignored) {
        }

        LocationRequest.RealtimeUpdateInterval realtimeUpdateInterval = remoteConfig.getRealtimeUpdateInterval();

        LocationRequest.MotionMode motionMode = getMotionMode(useCamera);
        boolean useBatterySaver = remoteConfig.isBatterySaver();
        LocationRequest.Builder builder = new LocationRequest.Builder().useWifi(useWifi)
                .useBle(useBle)
                .useGps(useGPS)
                .useGyro(useGyro)
                .useCompass(useCompass)
                .useBarometer(useBarometer)
                .indoorProvider(indoorProvider)
                .motionMode(motionMode)
                .useDeadReckoning(useDeadReckoning)
                .useForegroundService(useForegroundService)
                .interval(interval)
                .realtimeUpdateInterval(realtimeUpdateInterval)
                .smallestDisplacement(smallestDisplacement)
                .autoEnableBleDuringPositioning(autoEnableBle)
                .useBatterySaver(useBatterySaver)
                .useLocationsCache(useLocationsCache)
                .ignoreWifiThrottling(ignoreWifiThrottling);

        // Each local build also points the SDK's positioning debug option at the building server
        // URL from preferences.
        setDebugAddress(remoteConfig);

        // If global positioning, do not add the building identifier
        if (!remoteConfig.isGlobalPositioningEnabled()) {
            // With no current building, BuildingMissingException is thrown unchecked here and
            // declared by startPositioning.
            BuildingState buildingState = buildingProvider.getCurrentBuilding();
            if (buildingState == null) {
                //If the user has not selected any building yet, we do not start position updates.
                throw rethrowUnchecked(new BuildingMissingException());
            }

            // The request is then bound to the current building's identifier.
            builder.buildingIdentifier(buildingState.building.getIdentifier());
        }

        // Seconds are turned into milliseconds before the int cast: 1.5 gives 1500.
        OutdoorLocationOptions.Builder outdoorOptionsBuilder = new OutdoorLocationOptions.Builder()
                .buildingDetector(remoteConfig.getBuildingDetector())
                .scansBasedDetectorAlwaysOn(true)
                .centerPositionInBuildingDuringTransition(remoteConfig.isPreferPreliminaryIndoorLocation())
                .useGeofencesInBuildingSelector(useGPS)
                .enableOpenSkyDetector(remoteConfig.isOpenSkyDetector())
                .computeInterval((int) (remoteConfig.getComputeInterval() * 1000))
                .updateInterval((int) (remoteConfig.getUpdateInterval() * 1000));

        // The SNR threshold is set only when a custom value is enabled; otherwise the outdoor
        // builder keeps its own.
        if (remoteConfig.isUseGlobalLocationCustomValue()) {
            outdoorOptionsBuilder.averageSnrThreshold(remoteConfig.getMinimumSnr());
        }

        builder.outdoorLocationOptions(outdoorOptionsBuilder.build());

        // Same hand-off as in buildRemoteRequest, now with every local setting already applied.
        if (requestCustomizer != null) {
            return requestCustomizer.buildLocationRequest(builder);
        }

        return builder.build();
    }

    public final void setDebugAddress(AppPreferences remoteConfig) {
        ZaltarenSdk.setDebugOption("KEY_POSITIONING_ADDRESS", remoteConfig.getBuildingServerUrl());
    }


    /**
     * Support mode picks the SUPPORT indoor provider; in every other case the default one is used.
     */
    public final LocationRequest.IndoorProvider getIndoorProvider(AppPreferences remoteConfig) {
        return remoteConfig.isSupportMode() ? LocationRequest.IndoorProvider.SUPPORT : LocationRequest.DEFAULT_INDOOR_PROVIDER;
    }

    // Throws the given checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException and the cast is erased, so the
        // checked exception leaves unchanged while the compiler sees only an unchecked type. The
        // RuntimeException return type lets callers write throw in front of the call.
        throw (T) thrown;
    }

    /**
     * Receives the request the tracker was started with.
     */
    public interface OnRequestReady {
        void onReady(LocationRequest request);
    }

    /**
     * An inner, non-static class, so each instance is tied to the PositioningStarter that creates
     * it.
     */
    public class BuildingMissingException extends Exception {
    }

}
