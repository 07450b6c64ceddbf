package es.zaltaren.maps.internal;

import es.zaltaren.wayfinding.navigation.Navigation;
import es.zaltaren.wayfinding.navigation.NavigationError;

/**
 * Internal navigation events. Status changes carry a Route2, while request, error, finish and end
 * carry the Navigation.
 */
public interface NavigationListener2 {

    void onNavigationEnded(Navigation navigation);

    void onNavigationStatusChanged(Route2 route);

    void onNavigationFinished(Navigation navigation);

    void onNavigationErrorOccurred(NavigationError error, Navigation navigation);

    void onNavigationPaused();

    void onRouteUpdated();

    void onRerouteStarted();

    void onNavigationRequested(Navigation navigation);
}
