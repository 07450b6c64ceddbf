/*
 * Drives one indoor positioning session: it starts and stops updates on a LocationManager, tracks
 * the positioning state, and hands each new location to a LocationProvider registry instead of
 * straight to the client listener. The shared INSTANCE must receive init before start, or start
 * silently does nothing. start registers the tracker with the registry and subscribes the inner
 * locationListener to the manager; status and error events reach the client listener directly,
 * while locations reach it only through onUpdate, the registry listener hook. stop unsubscribes,
 * and release clears the callback so later manager events return early.
 */
package es.zaltaren.maps.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import es.zaltaren.commonutils.wifidisablemonitor.WifiDisablerMonitor;
import es.zaltaren.sdk.location.ExternalLocation;
import es.zaltaren.sdk.location.LocationListener;
import es.zaltaren.sdk.location.LocationManager;
import es.zaltaren.sdk.location.LocationRequest;
import es.zaltaren.sdk.location.LocationStatus;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.model.navigation.NavigationProgress;

public class LocationTracker implements LocationProvider.LocationRegistryListener {

    public static final String TAG = "o8";

    /**
     * Created when the class loads. init must run before start or stop do anything.
     */
    public static LocationTracker INSTANCE = new LocationTracker(LocationProvider.getInstance());

    @Nullable
    public LocationManager locationManager;
    public WifiDisablerMonitor wifiDisablerMonitor;

    @Nullable
    public Location lastLocation;

    public enum State {
        STOPPED,
        STARTING,
        CALCULATING,
        POSITIONING,
        USER_NOT_IN_BUILDING
    }
    @Nullable
    public LocationListener callback;
    public AppPreferences mTrackingPolicy;
    @Nullable
    public LocationRequest request;
    @Nullable
    public WifiDisablerMonitor.OnWifiDisabledListener wifiListener;
    public LocationProvider registry;
    /**
     * Updated from manager status and location events; UserLocationMarker reads it to pick its
     * icons.
     */
    public State state = State.STOPPED;


    @VisibleForTesting
    public LocationTracker(LocationProvider registry) {
        this.registry = registry;
    }

    public static LocationTracker getInstance() {
        return INSTANCE;
    }


    public void init(@Nullable LocationManager locationManager,
                     WifiDisablerMonitor wifiDisablerMonitor,
                     AppPreferences trackingPolicy) {
        this.locationManager = locationManager;
        this.wifiDisablerMonitor = wifiDisablerMonitor;
        this.mTrackingPolicy = trackingPolicy;
    }

    public synchronized void start(LocationRequest request, LocationListener listener,
                                   WifiDisablerMonitor.OnWifiDisabledListener wifiListener) {
        if (locationManager == null) {
            return;
        }
        this.request = request;
        this.wifiListener = wifiListener;

        this.callback = listener;
        // The callback must be set before requesting updates, since every listener method returns
        // early while it is null.
        this.state = State.STARTING;

        registry.addListener(this);
        locationManager.requestLocationUpdates(request, locationListener);
        LocationLogger.logStart(request);
    }

    /**
     * Does nothing if no location manager was set.
     */
    public void addExternalLocation(ExternalLocation externalLocation) {
        if (locationManager != null) locationManager.addExternalLocation(externalLocation);
    }

    public LocationListener locationListener = new LocationListener() {

        @Override public synchronized void onLocationChanged(@NonNull Location location) {
            // Marks POSITIONING even when no callback is set, before the early return.
            state = State.POSITIONING;

            if (callback == null) {
                return;
            }
            // Kept for getLastLocation and passed to the registry, not to the client listener.
            lastLocation = location;
            registry.updateLocation(location);
        }

        @Override public synchronized void onStatusChanged(LocationStatus status) {
            LocationLogger.logStatus(request, status);

            if (callback == null) {
                return;
            }
            callback.onStatusChanged(status);
            // Statuses other than these leave the state unchanged; STARTING_POSITIONING only
            // starts the Wi-Fi monitor.
            switch (status) {
                case STARTING:
                    state = State.STARTING;
                    break;
                case USER_NOT_IN_BUILDING:
                    state = State.USER_NOT_IN_BUILDING;
                    break;
                case CALCULATING:
                    state = State.CALCULATING;
                    break;
                case STARTING_POSITIONING:
                    startWifiMonitor();
                    break;
            }
        }

        @Override public synchronized void onError(@NonNull es.zaltaren.sdk.error.Error error) {
            LocationLogger.logStartError(request, error);
            // A 402 error refreshes the active session even when no client callback is registered.
            if (error.getCode() == 402 && ActiveSessionHolder.getSession() != null) {
                ActiveSessionHolder.getSession().refresh();
            }
            if (callback == null) {
                return;
            }
            // After an error the tracker reports STOPPED but keeps its callback and request until
            // stop or release runs.
            state = State.STOPPED;
            callback.onError(error);
            wifiDisablerMonitor.stop();
        }
    };

    /**
     * Stops location updates and releases the tracking state, if a location manager is available.
     */
    public synchronized void stop() {
        if (locationManager == null) {
            return;
        }
        locationManager.removeUpdates(locationListener);
        release();
    }

    /**
     * @return True if running, false if not available or not running.
     */
    public synchronized boolean isRunning() {
        // Without a manager the tracker reports not running, whatever the state field says.
        if (locationManager == null) {
            return false;
        }
        return locationManager.isRunning();
    }

    public State getState() {
        return state;
    }

    @Nullable
    public Location getLastLocation() {
        return lastLocation;
    }

    @Override
    public void onUpdate(Location location, @Nullable NavigationProgress navigationProgress) {
        // The only path by which locations reach the client listener given to start.
        if (callback != null) {
            callback.onLocationChanged(location);
        }
    }

    /**
     * Logs with the current request before clearing it, then resets the registry and drops the
     * callback so late manager events are ignored.
     */
    public final void release() {
        LocationLogger.logStop(request);
        state = State.STOPPED;
        registry.reset();

        callback = null;
        lastLocation = null;
        request = null;
        wifiDisablerMonitor.stop();
    }

    public final void startWifiMonitor() {
        if (wifiDisablerMonitor == null) {
            return;
        }
        // The monitor only starts when the tracking preferences enable disabling Wi-Fi while
        // positioning; its callback is forwarded to the Wi-Fi listener given to start.
        if (mTrackingPolicy.isAdvancedDisableWifiWhilePositioning()) {
            wifiDisablerMonitor.start(this::onWifiDisabled);
        }
    }

    public final void onWifiDisabled() {
        if (wifiListener != null) {
            wifiListener.onWifiDisabled();
        }
    }
}
