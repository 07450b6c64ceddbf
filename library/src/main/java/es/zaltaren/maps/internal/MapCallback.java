/*
 * Stores the five presenters handed over through MapEventAdapter's setters. Each field stays null
 * until its setter runs, and subclasses read the fields when they handle onMapEvent.
 */
package es.zaltaren.maps.internal;

import androidx.annotation.Nullable;

/**
 * Base of the settings presenter. It keeps the presenters it is handed and ignores the map and
 * lifecycle events; subclasses handle map ready and the map events given to onMapEvent.
 */
public abstract class MapCallback extends MapEventAdapter {

    @Nullable
    public MapPresenterView searchPresenter;
    @Nullable
    public MapViewPresenter mapPresenter;
    @Nullable
    public MapPresenter poiPresenter;
    @Nullable
    public PositioningPresenter positioningPresenter;
    @Nullable
    public RealTimePresenter realtimePresenter;

    /**
     * Subclasses decide what each MapEvent triggers; nothing in this class calls it.
     */
    public abstract void onMapEvent(MapEvent event);

    @Override
    public void setSearchPresenter(MapPresenterView searchPresenter) {
        this.searchPresenter = searchPresenter;
    }

    @Override
    public void setMapPresenter(MapViewPresenter mapPresenter) {
        this.mapPresenter = mapPresenter;
    }

    @Override
    public void setPoiPresenter(MapPresenter poiPresenter) {
        this.poiPresenter = poiPresenter;
    }

    @Override
    public void setPositioningPresenter(PositioningPresenter positioningPresenter) {
        this.positioningPresenter = positioningPresenter;
    }

    @Override
    public void setRealtimePresenter(RealTimePresenter realtimePresenter) {
        this.realtimePresenter = realtimePresenter;
    }
}
