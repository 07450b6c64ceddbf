/*
 * Drives the map's positioning button and the UI around indoor and outdoor positioning. A start
 * request passes through a camera and ARCore step when enabled, then location-setting, permission
 * and hotspot checks, an optional info alert, and finally a PositioningStarter that runs the
 * location tracker with this presenter's single SDK LocationListener. That listener turns location
 * updates, status changes and errors into view calls and fans events out to the registered
 * PositioningListener presenters. It also marks the building the user is in as calibrating in the
 * shared BuildingRepository. Two self-repeating Handler tasks, a one-second Wi-Fi state check and
 * a ten-second no-global-location toast, are started and cancelled as positioning and map screens
 * change. setContext, setPositioningModule and setMapModule must be called before positioning
 * starts or stops, because those paths dereference the objects they set.
 */
package es.zaltaren.maps.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.VisibleForTesting;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import es.zaltaren.commonutils.customsensordialog.HotspotDisableAlert;
import es.zaltaren.commonutils.customsensordialog.PositioningInfoAlert;
import es.zaltaren.commonutils.customsensordialog.WifiPositioningAlert;
import es.zaltaren.commonutils.hotspotdisablermonitor.HotspotManager;
import es.zaltaren.commonutils.wifidisablemonitor.WifiDisablerMonitor;
import es.zaltaren.maps.library.R;
import es.zaltaren.maps.library.ui.util.AndroidVersions;
import es.zaltaren.maps.library.ui.view.WiFiThrottlingStateListener;
import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.location.LocationListener;
import es.zaltaren.sdk.location.LocationStatus;
import es.zaltaren.sdk.location.internal.utils.ArCoreInstaller;
import es.zaltaren.sdk.model.cartography.Geofence;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.model.location.groundtruth.GroundTruth;
import es.zaltaren.wayfinding.navigation.Navigation;
import es.zaltaren.wayfinding.navigation.NavigationError;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Implements many map, POI, geofence and navigation listener interfaces. Several of those
 * callbacks have empty bodies. The active ones either re-arm or cancel the Wi-Fi check, close
 * toasts, or update the positioning button.
 */
public class PositioningPresenter extends ContextualView<PositioningView>
        implements NavigationCallback,
                MapLifecycleListener,
                MapEventListener,
                PoiListener,
                GeofenceDisplayListener,
                MapEventsListener,
                Presenter,
                ResultListener,
                PositioningButtonCallback,
                ThrottlingPresenter.ThrottlingSolutionListener {

    public static final String TAG = "q8";

    public final ArCoreInstaller arCoreInstaller;
    public final LocationPermissionHelper permissionChecker;
    public final AppPreferences config;
    public final Handler handler;
    public final LocationTracker locationTracker;
    /**
     * Shared source of the last known location. It decides between the centered and uncentered
     * button states and feeds notifyCurrentLocation; the lastLocation field below does not.
     */
    public final LocationProvider locationProvider = LocationProvider.getInstance();
    public final LocationUpdater locationUpdater;
    public final BuildingLookup buildingLookup;

    /**
     * Limits the Wi-Fi positioning alert to one showing per positioning session.
     * onPositioningStopped resets it, and showWifiAlertIfNeeded sets it up front when Wi-Fi
     * positioning is off, so the alert is skipped for that session.
     */
    public boolean wifiAlertShown = false;
    /**
     * Created once during field initialisation. The same instance is handed to every
     * PositioningStarter, so all SDK updates across restarts arrive through it.
     */
    public LocationListener locationListener = locationListener();

    public final BuildingRepository buildingManager = BuildingRepository.getInstance();
    public final ModelMapper modelMapper;
    /**
     * Receives fan-out of location updates, start, stop, centering, computing and reload events,
     * in registration order. Duplicates are not filtered, so a listener added twice gets each
     * event twice.
     */
    public final List<PositioningListener> presenters = new ArrayList<>();
    /**
     * Null until setMapModule is called. onPositioningStopped, onPairChanged and the ground-truth
     * success path call it directly.
     */
    public GroundTruthOverlay mapModule;
    /**
     * Null until setPositioningModule is called. It is bound on the STARTING status, unbound on
     * stop, and read by updateGroundTruth.
     */
    public GroundTruthConnector positioningModule;
    /**
     * Optional; passed as-is to each new PositioningStarter, including when null.
     */
    @Nullable public RequestInterceptors requestCustomizer;

    public final ScansPresenter scansPresenter;

    /**
     * Assigned in setContext. While it is null, wifiCheckRunnable neither updates the view nor
     * reschedules itself.
     */
    public ConnectivityManager connectivityManager;
    /**
     * Fetched lazily from the application context on the first Wi-Fi check that finds Wi-Fi
     * network info, then reused.
     */
    public WifiManager wifiManager;
    public MapState userInterfaceState = MapState.getInstance();

    /**
     * Polls Wi-Fi once a second while positioning. The not-optimal warning shows only when Wi-Fi
     * is enabled, the advanced disable-Wi-Fi-while-positioning option is off, and the feature flag
     * is on. Any other case, including no Wi-Fi network info, hides it. For example, if the
     * runnable is posted at 0 ms, it runs again near 1000 ms, 2000 ms and so on until
     * cancelWifiCheck removes it.
     */
    @VisibleForTesting
    public final Runnable wifiCheckRunnable =
            new Runnable() {
                @Override
                public void run() {
                    if (connectivityManager != null) {
                        if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
                            if (wifiManager == null) {
                                wifiManager =
                                        (WifiManager)
                                                context.getApplicationContext()
                                                        .getSystemService(Context.WIFI_SERVICE);
                            }
                            if (wifiManager.isWifiEnabled()
                                    && !config.isAdvancedDisableWifiWhilePositioning()
                                    && FeatureFlags.isEnabled()) {
                                view.showWifiNotOptimalState();
                            } else {
                                view.hideWifiNotOptimal();
                            }
                        } else {
                            view.hideWifiNotOptimal();
                        }

                        // Each post of this runnable starts its own one-second chain.
                        // cancelWifiCheck removes every pending instance at once.
                        handler.postDelayed(this, 1000);
                    }
                }
            };
    /**
     * Created in setContext. startPositioningWithChecks reads it without a null check, so
     * setContext must come first.
     */
    public HotspotManager hotspotManager;

    /**
     * Listens on the local broadcast bus for the internal SDK action. It is registered in the
     * constructor and unregistered in onDestroyView. Both branches only build a message string and
     * change no state.
     */
    public BroadcastReceiver internalReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null && intent.getAction().equals("es.zaltaren.sdk.internal.ACTION_INTERNAL")) {
                        String msg = "onReceive: intent with extras: " + intent.getExtras();
                        msg.toString();
                    } else {
                        String msg = "onReceive: invalid intent received: " + intent;
                        msg.toString();
                    }
                }
            };

    /**
     * Last location delivered to the SDK listener. It is assigned only after the building update,
     * listener fan-out and view refresh for that location.
     */
    public Location lastLocation;

    /**
     * Set through setMapCenteredCallback. notifyCurrentLocation calls it without a null check.
     */
    public LocationCallback centeredLocationCallback;

    public GroundTruthSender groundTruthProvider;

    /**
     * True from the start of startPositioningWithChecks until a check fails, the STARTING status
     * arrives, an error is reported, the building is missing, or positioning stops. Combined with
     * locationTracker.isRunning, it keeps the button in a positioning state during startup.
     */
    public boolean positioningStarting;
    /**
     * -1 means no building has been marked calibrating yet by updateCalibratingBuilding.
     */
    public int currentBuildingId = -1;

    /**
     * Convenience constructor. The no-argument Handler binds to the calling thread's Looper, so
     * this must run on a thread that has one, normally the main thread.
     */
    public PositioningPresenter(
            PositioningView view,
            AppPreferences config,
            ArCoreInstaller arCoreInstaller,
            LocationPermissionHelper permissionChecker,
            @NonNull GroundTruthSender groundTruthProvider) {
        this(view, config, arCoreInstaller, permissionChecker, groundTruthProvider, new Handler());
    }

    /**
     * Main constructor. The Handler is injectable, so tests can drive the posted and delayed
     * runnables.
     */
    public PositioningPresenter(
            PositioningView view,
            AppPreferences config,
            ArCoreInstaller arCoreInstaller,
            LocationPermissionHelper permissionChecker,
            @NonNull GroundTruthSender groundTruthProvider,
            Handler handler) {
        super(view);
        this.config = config;
        this.arCoreInstaller = arCoreInstaller;
        this.permissionChecker = permissionChecker;
        this.handler = handler;
        this.groundTruthProvider = groundTruthProvider;

        this.locationUpdater = new RemoteLocationRequestRepository();
        this.locationTracker = LocationTracker.getInstance();
        this.modelMapper = new ModelMapper();
        this.buildingLookup = new BuildingLookup(buildingManager);

        new MapRouteObserver(buildingManager);

        // Paired with the unregistration in onDestroyView.
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(
                        internalReceiver, new IntentFilter("es.zaltaren.sdk.internal.ACTION_INTERNAL"));

        scansPresenter = new ScansPresenter(view);
    }

    /**
     * Forwards to onPositioningStateChanged, whose body is empty. Building changes, and rejected
     * level changes that route here, therefore have no visible effect.
     */
    public final void onBuildingChanged(BuildingState building) {
        onPositioningStateChanged(false);
    }

    public final void onPositioningStateChanged(boolean changed) {}

    /**
     * Builds the single SDK listener. Its callbacks touch the view, the Handler tasks and the
     * presenters list.
     */
    private LocationListener locationListener() {
        return new LocationListener() {
            @Override
            public void onLocationChanged(@NonNull Location location) {
                // Only indoor locations affect the keep-walking message. HIGH quality hides it,
                // and LOW quality shows it only when the feature flag is on. Other qualities and
                // outdoor fixes leave it unchanged.
                if (location.isIndoor()) {
                    switch (location.getQuality()) {
                        case HIGH:
                            view.hideKeepWalkingMessage();
                            break;
                        case LOW:
                            if (FeatureFlags.isEnabled()) {
                                view.showKeepWalkingMessage();
                            }
                            break;
                    }
                }

                // The calibrating building is updated before listeners are notified, so a listener
                // reading the repository during onLocationUpdate already sees the new building
                // flagged.
                updateBuildingFromLocation(location);

                notifyLocationListeners(location);
                view.showDebugInfo();
                view.showSnrValue(true);
                view.onReceivingLocationUpdates();
                lastLocation = location;
            }

            @Override
            public void onStatusChanged(@NonNull LocationStatus status) {
                boolean shouldShowDebug = true;

                switch (status) {
                    // Positioning has really begun. The no-global-location toast loop is
                    // cancelled, the starting flag is cleared because locationTracker now carries
                    // the state, and the positioning module is bound, which needs
                    // setPositioningModule to have been called.
                    case STARTING:
                        view.hideNoGlobalLocationButton();
                        handler.removeCallbacks(noGlobalLocationRunnable);

                        positioningStarting = false;
                        positioningModule.bind();
                        break;

                    // The view update is posted to the main thread, while presenters are notified
                    // directly on the thread that delivered the status.
                    case USER_NOT_IN_BUILDING:
                        MainThreadExecutor.getInstance().post(getUserNotInBuildingRunnable());

                        for (PositioningListener presenter : presenters) {
                            presenter.onUserNotInBuilding();
                        }
                        break;
                    // Each CALCULATING status reaches showWifiAlertIfNeeded, whose flag keeps the
                    // alert to once per session.
                    case CALCULATING:
                        notifyComputePosition();
                        showWifiAlertIfNeeded();
                        break;

                    case NO_CONNECTION:
                        MainThreadExecutor.getInstance().post(getNetworkErrorRunnable());
                        break;

                    case COMPASS_CALIBRATION_NEEDED:
                        MainThreadExecutor.getInstance()
                                .post(() -> view.showNeedToCalibrateMag());
                        break;

                    case COMPASS_CALIBRATION_NOT_NEEDED:
                        MainThreadExecutor.getInstance()
                                .post(() -> view.hideNeedToCalibrateMag());
                        break;

                    case BLE_NOT_AVAILABLE:
                        MainThreadExecutor.getInstance().post(getBluetoothErrorRunnable());
                        break;

                    case TIME_SETTINGS_MANUAL:
                        MainThreadExecutor.getInstance()
                                .post(() -> view.showManualTimeMsg());
                        break;

                    // Starts a toast loop that repeats every 10000 ms until the STARTING status or
                    // onPositioningStopped removes it.
                    case GLOBAL_LOCATION_NOT_FOUND:
                        view.showNoGlobalLocationButton();
                        handler.post(noGlobalLocationRunnable);
                        break;

                    // Reports the throttling state as ACTIVATED. applyThrottlingState then picks
                    // the exact configuration from the OS version and the ignore setting.
                    case WIFI_SCAN_THROTTLED:
                        MainThreadExecutor.getInstance()
                                .post(() -> applyThrottlingState(AndroidVersions.ActivationState.ACTIVATED));
                        break;

                    case STOPPED:
                        shouldShowDebug = false;
                        break;

                    // Unhandled statuses only build a message string, but they still trigger the
                    // debug-info refresh below.
                    default:
                        String msg = "onStatusChanged: status code not managed: " + status;
                        msg.toString();
                }

                // Every status except STOPPED refreshes the debug info on the main thread.
                if (shouldShowDebug) {
                    MainThreadExecutor.getInstance()
                            .post(() -> view.showDebugInfo());
                }
            }

            @Override
            public void onError(@NonNull es.zaltaren.sdk.error.Error error) {
                // Any error ends the startup phase, so the button logic stops treating the
                // presenter as starting.
                positioningStarting = false;
                switch (error.getCode()) {
                    // Code 8000 shows the toast resource
                    // zaltaren_message_positioning_service_already_running.
                    case 8000:
                        Toast.makeText(
                                        context,
                                        R.string.zaltaren_message_positioning_service_already_running,
                                        Toast.LENGTH_LONG)
                                .show();
                        break;
                    // Code 8003 shows the missing-model view message on the main thread. Codes
                    // 8004 and 8005 share the building download error toast, and 8007 shows the
                    // no-buildings toast.
                    case 8003:
                        MainThreadExecutor.getInstance()
                                .post(() -> view.showPositioningImpossibleDueToLackOfModel());
                        break;
                    case 8004:
                    case 8005:
                        Toast.makeText(
                                        context,
                                        R.string.zaltaren_message_building_download_error,
                                        Toast.LENGTH_LONG)
                                .show();
                        break;
                    case 8007:
                        Toast.makeText(context, R.string.zaltaren_toast_user_without_buildings, Toast.LENGTH_LONG).show();
                        break;
                    // Unlisted codes in the COMMUNICATION domain reuse the download error text.
                    // Any other domain shows the error's own message string.
                    default:
                    if (es.zaltaren.sdk.error.Error.Domain.COMMUNICATION.equals(error.getDomain())) {
                            Toast.makeText(
                                            context,
                                            R.string.zaltaren_message_building_download_error,
                                            Toast.LENGTH_LONG)
                                    .show();
                    } else {
                            Toast.makeText(
                                            context,
                                            error.getMessage(),
                                            Toast.LENGTH_LONG)
                                    .show();
                    }
                }

                // Every error, whatever its code, stops the tracker and runs the full stop
                // cleanup, so the UI returns to its stopped state.
                onPositioningButtonHidden();
            }
        };
    }

    /**
     * Undoes everything a session set up. It clears the calibrating flag on the building the
     * repository reports as calibrating, clears the drawn position, unbinds the positioning
     * module, stops scans, and cancels both repeating Handler tasks. It also resets the
     * per-session flags and MapSdkState, then tells every presenter. It requires mapModule and
     * positioningModule to be set.
     */
    public final void onPositioningStopped() {
        BuildingState building = buildingManager.getCalibratingBuilding();
        if (building != null) {
            building.setCalibrating(false);
            buildingManager.saveBuilding(building);
        }
        mapModule.clearPosition();
        positioningModule.unbind();
        scansPresenter.stopScanning();

        view.showPositioningStopped();

        cancelWifiCheck();

        handler.removeCallbacks(noGlobalLocationRunnable);
        view.hideNoGlobalLocationButton();

        positioningStarting = false;
        wifiAlertShown = false;

        MapSdkState.reset();

        view.hideDebugInfo();
        view.removeWiFiThrottlingStateInfo();

        for (PositioningListener presenter : presenters) {
            presenter.onPositioningStopped();
        }
    }

    /**
     * Called with null from the start callback in onPositioningButtonShown, so listeners must
     * accept a null building.
     */
    public final void positioningModuleDidStartPositioningInBuilding(BuildingState building) {
        for (PositioningListener presenter : presenters) {
            presenter.positioningModuleDidStartPositioningInBuilding(building);
        }
    }

    /**
     * Switches the button to centered before telling the presenters, so they observe the updated
     * button state.
     */
    public final void onBuildingCentered(BuildingState building) {
        this.view.changePositioningButtonToCentered();
        positioningModuleDidCenteredBuilding(building);
    }

    public final void positioningModuleDidCenteredBuilding(BuildingState building) {
        for (PositioningListener presenter : presenters) {
            presenter.positioningModuleDidCenteredBuilding(building);
        }
    }

    public final void notifyComputePosition() {
        for (PositioningListener presenter : presenters) {
            presenter.onComputePosition();
        }
    }

    /**
     * The three factories return fresh runnables that the status handler posts to the main thread.
     */
    public final Runnable getUserNotInBuildingRunnable() {
        return () -> view.showUserNotInBuilding();
    }

    public final Runnable getNetworkErrorRunnable() {
        return () -> view.showNetworkError();
    }

    public final Runnable getBluetoothErrorRunnable() {
        return () -> view.showBluetoothError();
    }

    /**
     * Without camera permission, the view is asked to request it. Otherwise ARCore installation
     * runs, and only its success continues into startPositioningWithChecks.
     */
    public final void requestCameraPermissionOrInstall() {
        if (!permissionChecker.hasCameraPermission(context)) {
            view.requestCameraPermission();
        } else {
            installArCore();
        }
    }

    /**
     * Camera positioning goes through the camera and ARCore step first. Otherwise the location and
     * hotspot checks run directly.
     */
    public final void startPositioning() {
        if (config.isPositUseCamera()) {
            requestCameraPermissionOrInstall();
        } else {
            startPositioningWithChecks();
        }
    }


    /**
     * Each failed check shows a dialog, clears positioningStarting and returns, so the user must
     * start again. With external locations configured, the location-service and permission checks
     * are skipped, but the hotspot check still applies. For example, if GPS positioning is off and
     * location services are off, the enable-location dialog appears. If GPS positioning is on and
     * services are off, the enable-GPS dialog appears instead.
     */
    public final void startPositioningWithChecks() {
        // Location services and permissions are only checked when the app does not use
        // an external location source
        positioningStarting = true;
        boolean useGps =
                config.isGlobalPositioningEnabled() || config.isPositUseGps();
        boolean checkLocation = !ZaltarenSdk.configuration().getUseExternalLocaltions();
        boolean isLocationEnabled = permissionChecker.isGpsEnabled(context);
        if (checkLocation) {
            if (!useGps) {
                // is not using gps to position
                if (!isLocationEnabled) {
                    view.showEnableLocationDialog();
                    positioningStarting = false;
                    return;
                }
            } else if (!isLocationEnabled) {
                view.showEnableGpsDialog();
                positioningStarting = false;
                return;
            }

            if (!permissionChecker.hasLocationPermissions(context)) {
                view.requestLocationPermission();
                positioningStarting = false;
                return;
            }
        }

        // An enabled hotspot blocks positioning and offers the hotspot alert. This needs
        // setContext to have created hotspotManager.
        if (hotspotManager.isEnabled()) {
            positioningStarting = false;
            HotspotDisableAlert.create(context)
                    .showIfApplies();
            return;
        }
        startPositioningFlow();
    }

    /**
     * onInstallRequested does nothing, so positioning continues only through onSuccess. onError
     * shows the message and does not start positioning.
     */
    public final void installArCore() {
        arCoreInstaller.install(
                new ArCoreInstaller.Callback() {
                    @Override
                    public void onError(String message) {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onInstallRequested() {}

                    @Override
                    public void onSuccess() {
                        startPositioningWithChecks();
                    }
                });
    }

    /**
     * When Wi-Fi positioning is disabled, the flag is set first, so the alert is suppressed for
     * the whole session. Otherwise, the alert is offered once, provided the advanced disable-Wi-Fi
     * option is off and the feature flag is on.
     */
    public final void showWifiAlertIfNeeded() {
        if (!config.isPositUseWifi()) {
            wifiAlertShown = true;
        }
        if (!wifiAlertShown && !config.isAdvancedDisableWifiWhilePositioning() && FeatureFlags.isEnabled()) {
            WifiPositioningAlert.create(context).showIfApplies();
            wifiAlertShown = true;
        }
    }

    /**
     * Entry point after all checks have passed. onPositioningRequired also calls it directly,
     * bypassing the permission, location and hotspot checks.
     */
    public final void startPositioningFlow() {
        showPositioningInfoIfNeeded();
    }

    // Reports the Wi-Fi scan throttling configuration state to the view
    public final void applyThrottlingState(AndroidVersions.ActivationState state) {
        // Below Pie, nothing is reported. DEACTIVATED maps to CONFIGURABLE_DEACTIVATED. An active
        // state maps to NON_CONFIGURABLE on Pie itself. After Pie it maps to
        // CONFIGURABLE_ACTIVATED, or to CONFIGURABLE_INTENTIONALLY_THROTTLED once the user has
        // chosen to ignore throttling. For example, after Pie with the ignore setting true, the
        // view gets CONFIGURABLE_INTENTIONALLY_THROTTLED.
        if (!AndroidVersions.isPieOrNewer()) {
            return;
        }
        if (AndroidVersions.ActivationState.DEACTIVATED.equals(state)) {
            view.onWiFiThrottlingConfigurationState(
                    WiFiThrottlingStateListener.WiFiThrottlingConfiguration.CONFIGURABLE_DEACTIVATED);
            return;
        }
        if (!AndroidVersions.isAfterPie()) {
            view.onWiFiThrottlingConfigurationState(
                    WiFiThrottlingStateListener.WiFiThrottlingConfiguration.NON_CONFIGURABLE);
        } else if (!config.isIgnoreWifiThrottling()) {
            view.onWiFiThrottlingConfigurationState(
                    WiFiThrottlingStateListener.WiFiThrottlingConfiguration.CONFIGURABLE_ACTIVATED);
        } else {
            view.onWiFiThrottlingConfigurationState(
                    WiFiThrottlingStateListener.WiFiThrottlingConfiguration.CONFIGURABLE_INTENTIONALLY_THROTTLED);
        }
    }

    /**
     * Starts tracking for real, with a fresh PositioningStarter on every call. The view shows the
     * starting state first. When the request is issued, the callback starts scans, passes the
     * request to the view, notifies presenters with a null building, and begins the Wi-Fi check. A
     * missing building only clears positioningStarting.
     */
    @Override
    public void onPositioningButtonShown() {
        WifiDisablerMonitor.OnWifiDisabledListener wifiDisabledListener =
                () -> view.showWifiDisabledMessage();

        PositioningStarter positioningStarter =
                new PositioningStarter(
                        config, buildingManager, locationTracker, locationUpdater);
        // requestCustomizer may be null.
        positioningStarter.setRequestCustomizer(requestCustomizer);
        try {
            view.showPositioningStarting();

            positioningStarter.startPositioning(
                    locationListener,
                    wifiDisabledListener,
                    (request) -> {
                        scansPresenter.startScanning();
                        view.updatePositioningStarting(request);
                        positioningModuleDidStartPositioningInBuilding(null);
                        postWifiCheck();
                    });
        } catch (PositioningStarter.BuildingMissingException ex) {
            positioningStarting = false;
        }
    }

    public final void showUiAnimated() {
        view.showUserInterfaceAnimated(true);
    }

    // Setters
    public void setMapCenteredCallback(LocationCallback centeredLocationCallback) {
        // Registers the callback that notifyCurrentLocation uses when navigation pauses.
        this.centeredLocationCallback = centeredLocationCallback;
    }

    /**
     * The search and level setters below both delegate here. Registration order becomes
     * notification order.
     */
    public void addPresenter(PositioningListener presenterModule) {
        presenters.add(presenterModule);
    }

    public void setSearchPresenter(PositioningListener searchPresenter) {
        addPresenter(searchPresenter);
    }

    public void setLevelPresenter(PositioningListener levelPresenter) {
        addPresenter(levelPresenter);
    }

    /**
     * The level is mapped to a BuildingState and passed to onBuildingChanged, which ends in the
     * empty onPositioningStateChanged.
     */
    public void onPositioningChangeRejected(Level level) {
        onBuildingChanged(modelMapper.toBuildingState(level));
    }



    public void onPositioningChangeAccepted(Level oldLevel, Level newLevel) {}

    /////////////// START LIFECYCLE //////////////

    public void onDestroyView() {
        // Stops positioning with full cleanup before detaching the broadcast receiver. An
        // IllegalArgumentException from unregistering is ignored.
        onPositioningButtonHidden();
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(internalReceiver);
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * Called when the map is ready.
     */
    @Override
    public void onMapReady() {
        // Auto-start needs both Wi-Fi throttling support and a non-empty configured start building
        // string. Otherwise the method returns without posting anything.
        if (!isWifiThrottlingSupported() || config.getBuildingToStartPositioning().equals(""))
            return;

        if (config.isStartLocationAutomatically()) {
            handler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            // In global positioning mode, the button click is simulated at once.
                            // If the tracker is still not running and in the STOPPED state
                            // afterwards, the attempt is retried after 2000 ms.
                            if (config.isGlobalPositioningEnabled()) {
                                PositioningPresenter.this.onPositioningButtonClicked();

                                if (!locationTracker.isRunning()
                                        && locationTracker.getState() == LocationTracker.State.STOPPED) {
                                    handler.postDelayed(this, 2000L);
                                }
                                return;
                            }

                            // Proceeds once buildings are loaded and the configured building is
                            // either unknown or already current. Integer.valueOf throws
                            // NumberFormatException if the configured string is not a decimal
                            // integer.
                            if (!buildingManager.getBuildings().isEmpty()
                                    && (PositioningPresenter.this.buildingManager.getBuilding(
                                                            Integer.valueOf(
                                                                    config
                                                                            .getBuildingToStartPositioning()))
                                                    == null
                                            || PositioningPresenter.this
                                                    .buildingManager
                                                    .getBuilding(
                                                            Integer.valueOf(
                                                                    PositioningPresenter.this.config
                                                                            .getBuildingToStartPositioning()))
                                                    .equals(buildingManager.getCurrentBuilding()))) {

                                // An unknown configured building ends the auto-start loop without
                                // starting positioning.
                                if (buildingManager.getBuilding(
                                                Integer.valueOf(
                                                        config.getBuildingToStartPositioning()))
                                        == null) {
                                    return;
                                }
                                PositioningPresenter.this.onPositioningButtonClicked();

                                if (!locationTracker.isRunning()
                                        && locationTracker.getState() == LocationTracker.State.STOPPED) {
                                    handler.postDelayed(this, 2000L);
                                }
                            } else {
                                // Polls every 1000 ms while no buildings are loaded, or while the
                                // configured building differs from the current one. For example,
                                // with an empty repository, it runs again each second until
                                // buildings appear.
                                handler.postDelayed(this, 1000);
                            }
                        }
                    });
        }
    }

    /**
     * Restarts the Wi-Fi polling only while tracking, for example after a screen pause cancelled
     * it.
     */
    public void resumeWifiCheck() {
        if (locationTracker.isRunning()) {
            postWifiCheck();
        }
    }

    /**
     * Toggles: a stopped tracker starts the full check sequence, and a running one stops with
     * cleanup.
     */
    public void onPositioningButtonClicked() {
        if (!locationTracker.isRunning()) {
            startPositioning();
        } else {
            stopPositioningUi();
        }
    }

    /**
     * Shared stop path for errors, view destruction, restarts and stopPositioningUi. The tracker
     * is stopped before the UI cleanup runs.
     */
    @Override
    public void onPositioningButtonHidden() {
        locationTracker.stop();
        onPositioningStopped();
    }

    /**
     * Stops, then restarts immediately through onPositioningButtonShown. This skips the camera,
     * location, permission and hotspot checks and the info alert.
     */
    public final void restartPositioning() {
        Toast.makeText(context, R.string.zaltaren_positioning_restarted, Toast.LENGTH_SHORT).show();
        onPositioningButtonHidden();
        onPositioningButtonShown();
    }

    public void setRequestCustomizer(@Nullable RequestInterceptors requestCustomizer) {
        this.requestCustomizer = requestCustomizer;
    }

    /**
     * The Wi-Fi check runs only when Wi-Fi positioning is enabled in the configuration.
     */
    public final void postWifiCheck() {
        if (config.isPositUseWifi()) {
            handler.post(wifiCheckRunnable);
        }
    }

    public final void cancelWifiCheck() {
        handler.removeCallbacks(wifiCheckRunnable);
    }

    /**
     * Reads the provider's last location rather than the lastLocation field. It does nothing when
     * not tracking or when no location exists yet.
     */
    public void notifyCurrentLocation() {
        if (!locationTracker.isRunning()) return;

        Location lastLocation = locationProvider.getLastLocation();
        if (lastLocation == null) return;

        centeredLocationCallback.onLocationReceived(lastLocation);
    }

    /**
     * Ignored while the tracker is not running. For indoor fixes, the building identifier string
     * is parsed with Integer.valueOf, which throws NumberFormatException for non-numeric text.
     */
    public void updateBuildingFromLocation(Location location) {
        if (!locationTracker.isRunning()) return;

        if (location.isIndoor()) {
            int buildingId = Integer.valueOf(location.getBuildingIdentifier());
            updateCalibratingBuilding(buildingId, location);
        }
    }

    /**
     * Moves the calibrating flag between buildings. For example, with currentBuildingId 12 and a
     * new id 15, building 12 is cleared and saved, 15 is set and saved, and currentBuildingId
     * becomes 15. A repeat of 15 re-saves 15 only. An id missing from the repository returns after
     * the old building is cleared, so currentBuildingId keeps the old value.
     */
    private void updateCalibratingBuilding(int newBuildingId, Location location) {

        // Update previously calibrating building
        if (currentBuildingId != -1 && currentBuildingId != newBuildingId) {
            BuildingState previousBuilding = buildingManager.getBuilding(currentBuildingId);
            if (previousBuilding != null) {
                previousBuilding.setCalibrating(false);
                buildingManager.saveBuilding(previousBuilding);
            }
        }

        BuildingState newBuilding = buildingManager.getBuilding(newBuildingId);
        if (newBuilding == null) return;

        newBuilding.setCalibrating(true);
        buildingManager.saveBuilding(newBuilding);
        String msg =
                "new position detected: am i outdoor: " + location.isOutdoor();
        msg.toString();
        currentBuildingId = newBuildingId;
    }

    /**
     * Stops through the same cleanup path as a hidden button.
     */
    public final void stopPositioningUi() {
        this.onPositioningButtonHidden();
    }

    public void setPositioningModule(@NonNull GroundTruthConnector positioningModule) {
        this.positioningModule = positioningModule;
    }

    public void setMapModule(@NonNull GroundTruthOverlay mapModule) {
        this.mapModule = mapModule;
    }

    /**
     * Only user gestures change the button; programmatic camera moves are ignored. The decision
     * runs on the handler and the view change on the main thread. With no tracking and no startup
     * in progress, it shows the no-positioning state. A known location shows uncentered, and no
     * location yet shows centered.
     */
    public void updatePositioningButton(
            float zoom, LatLng target, float bearing, float tilt, int reason) {
        if (reason != GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) return;
        handler.post(
                () -> {
                    if (!locationTracker.isRunning() && !positioningStarting) {
                        MainThreadExecutor.getInstance()
                                .post(() -> this.view.changePositioningButtonToNoPositioning());
                        return;
                    }
                    if (this.locationProvider.getLastLocation() != null) {
                        MainThreadExecutor.getInstance()
                                .post(() -> this.view.changePositioningButtonUncenteredPositioning());
                        // uncentered
                    } else {
                        MainThreadExecutor.getInstance()
                                .post(() -> this.view.changePositioningButtonToCentered());
                    }
                });
    }

    /**
     * Called on the thread that delivered the location, before lastLocation is updated.
     */
    public final void notifyLocationListeners(Location location) {
        for (PositioningListener presenter : presenters) {
            presenter.onLocationUpdate(location);
        }
    }

    /**
     * Must run before positioning starts, because the Wi-Fi check and the hotspot check depend on
     * the two objects created here.
     */
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        hotspotManager = new HotspotManager(context);
    }

    /**
     * Ending or finishing navigation restores the UI with animation. A status change or a reroute
     * hides it.
     */
    @Override
    public void onNavigationEnded(Navigation navigation) {
        showUiAnimated();
    }

    @Override
    public void onNavigationRequested(Navigation navigation) {}

    @Override
    public void onNavigationStatusChanged(NavigationRouteState state) {
        view.hideUserInterafceAnimated(true);
    }

    @Override
    public void onNavigationFinished(Navigation navigation) {
        showUiAnimated();
    }

    @Override
    public void onNavigationErrorOccurred(NavigationError error, Navigation navigation) {}

    /**
     * Pausing navigation re-centres on the current location through the registered callback.
     */
    @Override
    public void onNavigationPaused() {
        notifyCurrentLocation();
    }

    @Override
    public void onPositioningRequired() {
        startPositioningFlow();
    }

    @Override
    public void onRerouteStarted() {
        view.hideUserInterafceAnimated(true);
    }

    @Override
    public void onFloorSelected(int floorId) {}

    /**
     * Only a visible floor triggers centering. A hidden floor just builds the message string.
     */
    @Override
    public void onFloorVisibilityChanged(int buildingIdentifier, boolean visible) {
        String msg =
                "mapModuleDidCenteredUserAtBuildingSuccessfully: Successfully?: "
                        + visible
                        + " centered on building?: "
                        + buildingIdentifier;
        msg.toString();

        if (visible) centerOnBuilding(buildingIdentifier);
    }

    /**
     * The building is resolved through BuildingSelector and the shared repository. Success turns
     * the button to centered and notifies presenters. Errors are ignored.
     */
    public void centerOnBuilding(int buildingId) {
        new BuildingSelector(this.locationProvider)
                .selectBuildingById(
                        BuildingRepository.getInstance(),
                        buildingId,
                        new BuildingSelector.BuildingSelectionCallback() {
                            @Override
                            public void onSuccess(BuildingState building) {
                                onBuildingCentered(building);
                            }

                            @Override
                            public void onError() {}
                        });
    }

    @Override
    public void onCameraMoved(float zoom, LatLng target, float bearing, float tilt, int reason) {
        updatePositioningButton(zoom, target, bearing, tilt, reason);
    }

    @Override
    public void onCameraIdle() {}

    /**
     * A map tap while tracking re-arms the Wi-Fi check.
     */
    @Override
    public void onMapClicked() {
        if (locationTracker.isRunning()) {
            postWifiCheck();
        }
    }

    @Override
    public void onMapClick(LatLng point) {}

    /**
     * Marks the shared UI state busy. The button shows centered while tracking, otherwise no
     * positioning.
     */
    @Override
    public void hideCenterButton() {
        this.userInterfaceState.setBusy(true);
        if (this.locationTracker.isRunning()) {
            this.view.changePositioningButtonToCentered();
        } else {
            this.view.changePositioningButtonToNoPositioning();
        }
    }

    /**
     * Clears the busy state and applies the same three-way button rule as updatePositioningButton,
     * but synchronously on the calling thread.
     */
    @Override
    public void showCenterButton() {
        userInterfaceState.setBusy(false);
        if (!locationTracker.isRunning() && !positioningStarting) {
            view.changePositioningButtonToNoPositioning();
        } else if (this.locationProvider.getLastLocation() != null) {
            view.changePositioningButtonUncenteredPositioning();
        } else {
            view.changePositioningButtonToCentered();
        }
    }

    @Override
    public void onBuildingSelected(Level level) {}

    @Override
    public void showPoi(int level, int identifier, BuildingState building, boolean show) {}

    @Override
    public void onPoiSelected(LevelInfo levelInfo) {}

    @Override
    public void setPoiVisible(int poiId, boolean visible) {}

    @Override
    public void onCustomPoiSelected(SavedMapPoint savedMapPoint) {}

    @Override
    public void lock() {}

    @Override
    public void removePoi(int idPoi) {}

    @Override
    public void updateCustomSavedPoi(int idPoi) {}

    /**
     * While a geofence item is selected, toasts close and the Wi-Fi polling pauses. onClear and
     * onEventConfirmed resume it when tracking.
     */
    @Override
    public void onItemSelected(@NonNull GeofenceEventHolder geofenceEventHolder) {
        closeToasts();
        cancelWifiCheck();
    }

    @Override
    public void onClear() {
        if (locationTracker.isRunning()) {
            postWifiCheck();
        }
    }

    @Override
    public void onEventConfirmed(@NonNull GeofenceEventHolder geofenceEventHolder) {
        if (locationTracker.isRunning()) {
            postWifiCheck();
        }
    }

    @Override
    public void onStart() {}

    @Override
    public void onStop() {}

    /**
     * Showing a geofence pauses the Wi-Fi check in the same way. Skipping one resumes it through
     * onClear.
     */
    @Override
    public void onGeofenceShown(@NotNull Geofence geofence) {
        closeToasts();
        cancelWifiCheck();
    }

    @Override
    public void onGeofenceSkipped() {
        onClear();
    }

    @Override
    public void onGeofenceSuspended() {}

    @Override
    public void onGeofenceResumed() {}

    /**
     * Map lifecycle: start resumes the Wi-Fi check if tracking, destroy runs onDestroyView, and
     * pause cancels the check.
     */
    @Override
    public void onMapStarted() {
        if (locationTracker.isRunning()) {
            postWifiCheck();
        }
    }

    @Override
    public void onMapDestroyed() {
        onDestroyView();
    }

    @Override
    public void onMapPaused() {
        cancelWifiCheck();
        closeToasts();
    }

    /**
     * Hides the positioning button when the tapped POI's building is currently flagged as
     * calibrating. Lookup errors are ignored.
     */
    @Override
    public void onPoiMarkerClick(int poiId, int floorId, int buildingId) {
        buildingLookup.findBuilding(
                buildingId,
                new BuildingLookup.BuildingLookupCallback() {
                    @Override
                    public void onSuccess(BuildingState building) {
                        if (building.isCalibrating()) {
                            view.hidePositioningButton();
                        }
                    }

                    @Override
                    public void onError() {}
                });
    }

    @Override
    public void onBuildingLongClick(int floorId, int buildingId, LatLng latLng) {}

    /**
     * A floor change clears the drawn position; the next location update redraws it.
     */
    @Override
    public void onPairChanged(FloorItem previousFloor, FloorItem currentFloor, BuildingState building) {
        mapModule.clearPosition();
    }

    @Override
    public void onItemsShown(
            List<FloorItem> floorItems, BuildingState building, @Nullable DoneListener listener) {}

    @Override
    public void onMapScreenPaused() {
        closeToasts();
        cancelWifiCheck();
    }

    @Override
    public void onEventSelected(LevelInfo levelInfo, BuildingState building) {}

    @Override
    public void onResultSelected(SavedMapPoint savedMapPoint, BuildingState building) {}

    /**
     * Closes toasts on the calling thread, unlike closeToasts, which posts to the main thread.
     */
    public void hideToasts() {
        view.closeToasts();
    }

    public void hideToastsAndStopWifiCheck() {
        hideToasts();
        cancelWifiCheck();
    }

    @Override
    public void neverShowPositioningButton(boolean neverShow) {
        view.neverShowPositioningButton(neverShow);
    }

    /**
     * Tells every presenter that positioning data is being reloaded.
     */
    public void notifyReloadPositioningData() {
        for (PositioningListener presenter : presenters) {
            presenter.positioningModuleStartReloadPositioningData();
        }
    }

    /**
     * Auto-start goes straight to starting. With the feature flag on, the info alert is offered
     * with onPositioningButtonShown as its continuation. Otherwise it starts directly.
     */
    public final void showPositioningInfoIfNeeded() {
        if (config.isStartLocationAutomatically()) {
            onPositioningButtonShown();
        } else if (FeatureFlags.isEnabled()) {
            PositioningInfoAlert.create(
                            context, this::onPositioningButtonShown)
                    .showIfApplies();
        } else {
            onPositioningButtonShown();
        }
    }

    /**
     * Sends the tapped point together with the positioning module's current ground truth. Success
     * draws the returned point on the map, and failure shows the given string resource. The send
     * result is only placed in a message string.
     */
    public void updateGroundTruth(LatLng latLng) {
        GeoPoint geoPoint = new GeoPoint(latLng.latitude, latLng.longitude);
        GroundTruth groundTruth = positioningModule.getGroundTruth();
        boolean ok =
                groundTruthProvider.sendGroundTruth(
                        geoPoint,
                        groundTruth,
                        new ResultCallback<GeoPoint>() {
                            @Override
                            public void onSuccess(@NonNull GeoPoint geoPoint) {
                                mapModule.showPosition(geoPoint);
                            }

                            @Override
                            public void onError(@StringRes int msg) {
                                view.showMessage(msg);
                            }
                        });

        String msg = "updated ground truth: " + ok;
        msg.toString();
    }



    /**
     * Creates a new CredentialsProvider for the current context on each call.
     */
    public final boolean isWifiThrottlingSupported() {
        return (new CredentialsProvider()).forContext(context).isSupported();
    }

    /**
     * Posted to the main thread, so it can be called from callbacks on other threads.
     */
    public final void closeToasts() {
        MainThreadExecutor.getInstance().post(() -> view.closeToasts());
    }

    /**
     * Reposts itself every 10000 ms, so the toast repeats until the STARTING status or
     * onPositioningStopped removes it.
     */
    public Runnable noGlobalLocationRunnable =
            new Runnable() {
                @Override
                public void run() {
                    view.showNoGlobalLocationToast();
                    handler.postDelayed(this, 10000);
                }
            };

    /**
     * The ignore choice is persisted before the restart, so the new session reports
     * CONFIGURABLE_INTENTIONALLY_THROTTLED after Pie when throttling is reported again.
     */
    @Override
    public void onIgnoreRequested() {
        config.setIgnoreWifiThrottling(true);
        restartPositioning();
    }

    @Override
    public void onDeactivateRequested() {
        view.deactivateWiFiThrottlingVideoTutorialLaunched();
    }

    /**
     * Restarts without changing any setting; the restart skips the start checks.
     */
    public void onRestartRequested() {
        restartPositioning();
    }
}
