package es.zaltaren.maps.internal;

/**
 * Combines every map listener role into one view, plus a presentation entry point.
 */
public interface MapPresenterView extends Marker2, PositioningListener, NavigationListener2, Validatable, DisplayListener, GeofenceListener3 {
    void showPresentation(MapEventsListener listener);

    void setMapPresenter(MapEventsListener mapPresenter);

    void setLevelPresenter(MapEventsListener levelPresenter);

    void setPositioningPresenter(MapEventsListener positioningPresenter);

    void onSessionChanged(boolean newSession);
}
