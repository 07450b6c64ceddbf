/*
 * Every navigation event has an empty default body, so a listener overrides only the events it
 * handles and ignores the rest.
 */
package es.zaltaren.maps.internal;

import es.zaltaren.wayfinding.navigation.Navigation;
import es.zaltaren.wayfinding.navigation.NavigationError;

/**
 * Internal navigation events. Status changes carry a NavigationRouteState, while request, error, finish and end
 * carry the Navigation.
 */
public interface NavigationCallback {

    default void onNavigationEnded(Navigation navigation) {}

    default void onNavigationStatusChanged(NavigationRouteState route) {}

    default void onNavigationFinished(Navigation navigation) {}

    default void onNavigationErrorOccurred(NavigationError error, Navigation navigation) {}

    /**
     * Pause, positioning-required and reroute carry no data, so a listener that needs the
     * Navigation must keep the one it got earlier.
     */
    default void onNavigationPaused() {}

    default void onPositioningRequired() {}

    default void onRerouteStarted() {}

    default void onNavigationRequested(Navigation navigation) {}

    default void onNavigationStarted(Navigation navigation) {}

    default void onClear() {}

    default void onStart() {}

    default void onStop() {}

    /**
     * Geofence events carry a GeofenceEventHolder instead of a Navigation, one when an item is
     * selected and one when its event is confirmed.
     */
    default void onItemSelected(GeofenceEventHolder geoEvent) {}

    default void onEventConfirmed(GeofenceEventHolder geofenceEventHolder) {}
}
