/*
 * Adds one setter per presenter to the map event and lifecycle callbacks, so the implementor can
 * be wired to the search, map, POI, positioning and realtime presenters.
 */
package es.zaltaren.maps.internal;

/**
 * The settings presenter: it hears the map and lifecycle events and is handed the other
 * presenters once they exist.
 */
public interface MapViewListener extends MapEventListener, MapLifecycleListener {

    void setSearchPresenter(MapPresenterView searchPresenter);

    void setMapPresenter(MapViewPresenter mapPresenter);

    void setPoiPresenter(MapPresenter poiPresenter);

    void setPositioningPresenter(PositioningPresenter positioningPresenter);

    void setRealtimePresenter(RealTimePresenter realtimePresenter);
}
