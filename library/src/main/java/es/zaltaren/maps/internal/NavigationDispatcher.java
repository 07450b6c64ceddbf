/*
 * Fans out navigation events to every registered NavigationCallback: each notify method walks the
 * shared listener list and calls one matching callback method, passing its arguments through
 * unchanged. No method here removes a listener, so a callback added once keeps receiving events
 * while it stays in the list.
 */
package es.zaltaren.maps.internal;

import es.zaltaren.wayfinding.navigation.Navigation;
import es.zaltaren.wayfinding.navigation.NavigationError;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to dispatch navigation status updates to all listeners
 */
public class NavigationDispatcher {

    /**
     * Listeners are notified in insertion order. A listener added twice is notified twice.
     */
    public List<NavigationCallback> listeners = new ArrayList<>();

    /**
     * Add listener to receive navigation updates
     *
     * @param listener to add
     */
    public void addListener(NavigationCallback listener) {
        // Null is not rejected here; a null entry would fail with an exception on the next notify
        // call.
        listeners.add(listener);
    }

    public void notifyNavigationEnded(Navigation navigation) {
        // With no listeners registered, each notify method returns without effect.
        for (NavigationCallback listener : listeners) {
            listener.onNavigationEnded(navigation);
        }
    }

    public void notifyNavigationStatusChanged(NavigationRouteState route) {
        for (NavigationCallback listener : listeners) {
            listener.onNavigationStatusChanged(route);
        }
    }

    public void notifyNavigationFinished(Navigation navigation) {
        for (NavigationCallback listener : listeners) {
            listener.onNavigationFinished(navigation);
        }
    }

    public void notifyNavigationError(NavigationError navigationError, Navigation navigation) {
        for (NavigationCallback listener : listeners) {
            // The error comes first and the navigation second, the same order in which they were
            // received.
            listener.onNavigationErrorOccurred(navigationError, navigation);
        }
    }

    public void notifyPaused() {
        for (NavigationCallback listener : listeners) {
            // Paused, positioning-required and reroute events carry no arguments, so listeners get
            // no navigation object with them.
            listener.onNavigationPaused();
        }
    }

    public void notifyPositioningRequired() {
        for (NavigationCallback listener : listeners) {
            listener.onPositioningRequired();
        }
    }

    public void notifyStarted(Navigation navigation) {
        for (NavigationCallback listener : listeners) {
            listener.onNavigationStarted(navigation);
        }
    }

    public void notifyRerouteStarted() {
        for (NavigationCallback listener : listeners) {
            listener.onRerouteStarted();
        }
    }

    public void notifyNavigationRequested(Navigation navigation) {
        for (NavigationCallback listener : listeners) {
            listener.onNavigationRequested(navigation);
        }
    }
}
