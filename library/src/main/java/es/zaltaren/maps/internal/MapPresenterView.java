/*
 * Combined contract for the map presenter. It acts as a positioning, navigation, display and
 * geofence listener, and it also receives the presenters it reports map events to, plus session
 * changes.
 */
package es.zaltaren.maps.internal;

public interface MapPresenterView extends Presenter, PositioningListener, NavigationCallback, Validatable, DisplayListener, GeofenceDisplayListener {
    void showPresentation(MapEventsListener listener);

    void setMapPresenter(MapEventsListener mapPresenter);

    void setLevelPresenter(MapEventsListener levelPresenter);

    void setPositioningPresenter(MapEventsListener positioningPresenter);

    void onSessionChanged(boolean newSession);
}
