package es.zaltaren.maps.internal;

/**
 * Route actions the library commands reach through MapsFragment.getRouteActionsInterface.
 */
public interface RouteActionsInterface {

    /**
     * Starts a route to the selected destination.
     */
    void startRoute();

    /**
     * Cancels the route and removes it from the map.
     */
    void unlock();
}
