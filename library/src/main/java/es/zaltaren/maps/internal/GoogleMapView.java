package es.zaltaren.maps.internal;

import com.google.android.gms.maps.GoogleMap;

/**
 * Map view contract that joins several map listener interfaces with access to the Google Map
 * instance.
 */
public interface GoogleMapView extends MapEventListener, MapLifecycleListener, MapEvent, Validatable, ActiveBuildingManager.ActiveBuildingListener {

    /**
     * Sets the Google Map instance.
     *
     * @param googleMap The Google Map instance
     */
    void setGoogleMap(GoogleMap googleMap);

    void refreshView();

    void clearMap();
}
