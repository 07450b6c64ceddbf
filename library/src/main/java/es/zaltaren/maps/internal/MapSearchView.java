/*
 * Methods that MapsFragment calls on the drawer view. setWifiController and onMapListener hand it
 * its collaborators, and the other methods report search and filter changes.
 */
package es.zaltaren.maps.internal;

/**
 * The settings view (drawer) that MapsFragment drives: the user line, search start and end, and
 * the controllers it needs.
 */
public interface MapSearchView {

    void showResult(String id, String content);

    void clearSearch();

    void onSearchStarted();

    void onSearchDismissed();

    void onFilterSelected(NavigationDrawerHelper item);

    void setWifiController(WifiController wifiController);

    void onMapListener(MapViewListener listener);
}
