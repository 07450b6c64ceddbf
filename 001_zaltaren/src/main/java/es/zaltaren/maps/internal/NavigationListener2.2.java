package es.zaltaren.maps.internal;

/**
 * Navigation start, stop and clear, plus selection and deselection of geofence events.
 */
public interface NavigationListener2 {

    void onClear();

    void onStart();

    void onStop();

    void onItemSelected(GeofenceEventHolder geoEvent);

    void onItemDeselected(GeofenceEventHolder geofenceEventHolder);
}
