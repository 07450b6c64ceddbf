/*
 * Keeps the last location and passes it to the registered listeners. Outside navigation,
 * updateLocation stores the raw location and notifies with a null progress. During navigation, raw
 * locations go to the NavigationController, and only updateProgress notifies, with the route's
 * closest location and the progress. Each listener is kept once, in registration order, and reset
 * clears the listeners together with the cached location.
 */
package es.zaltaren.maps.internal;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.model.navigation.NavigationProgress;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Lazily created singleton that passes location updates on to listeners, routing them differently
 * while navigation is active.
 */
public class LocationProvider {

    /**
     * The field is public and not final, and getInstance builds a new provider only while it is
     * null.
     */
    public static LocationProvider instance;
    public WeakReference<NavigationController> managerRef;
    public List<LocationRegistryListener> listeners;
    @Nullable
    public Location lastLocation = null;

    @VisibleForTesting
    public LocationProvider(NavigationController nav) {
        listeners = new ArrayList<>();
        // Holds the navigation controller weakly, so the tracker alone does not keep it alive.
        managerRef = new WeakReference<>(nav);
    }

    public static LocationProvider getInstance() {
        if (instance == null) {
            instance = new LocationProvider(NavigationController.getInstance());
        }
        return instance;
    }

    public void updateLocation(Location location) {
        NavigationController nav = managerRef.get();
        // While navigating, raw locations go to the controller and listeners are not notified
        // here. They get route-based locations through updateProgress instead.
        if (nav.isActive()) {
            nav.updateLocation(location);
        } else {
            // Listeners read lastLocation inside notifyListeners, so it is stored before they are
            // called.
            lastLocation = location;
            notifyListeners(null);
        }
    }

    public void updateProgress(NavigationProgress progress) {
        NavigationController nav = managerRef.get();
        // Progress is ignored unless navigation is active.
        if (nav.isActive()) {
            // lastLocation becomes the point on the route rather than the raw fix, so
            // getLastLocation follows the route during navigation.
            lastLocation = progress.getClosestLocationInRoute();
            notifyListeners(progress);
        }
    }

    public void addListener(LocationRegistryListener listener) {
        // contains compares with equals, so a listener that is already registered is not added
        // again and gets one onUpdate per notification.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(LocationRegistryListener listener) {
        if (listeners.contains(listener))
            listeners.remove(listener);
    }

    @VisibleForTesting
    public void notifyListeners(NavigationProgress progress) {
        // A copy is walked, since a listener may add or remove listeners inside onUpdate (a route
        // deferred to the first location registers the navigation controller).
        for (LocationRegistryListener listener : new ArrayList<>(listeners))
            listener.onUpdate(lastLocation, progress);
    }

    /**
     * Keeps the singleton and its controller reference. Only the cached location and the listeners
     * are dropped.
     */
    public void reset() {
        lastLocation = null;
        listeners.clear();
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public interface LocationRegistryListener {
        void onUpdate(Location loc, @Nullable NavigationProgress progress);
    }

}
