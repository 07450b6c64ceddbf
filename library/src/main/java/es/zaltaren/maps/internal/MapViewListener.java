package es.zaltaren.maps.internal;

/**
 * The settings presenter: it hears the map and lifecycle events and is handed the other
 * presenters once they exist.
 */
public interface MapViewListener extends MapEventListener, MapEventListener2 {

    void setSearchPresenter(MapPresenterView searchPresenter);

    void setMapPresenter(MapPresenter2 mapPresenter);

    void setPoiPresenter(MapPresenter poiPresenter);

    void setPositioningPresenter(PositioningPresenter positioningPresenter);

    void setRealtimePresenter(RealTimePresenter realtimePresenter);
}
