package es.zaltaren.wayfinding;

import com.google.android.gms.maps.model.LatLng;

import es.zaltaren.sdk.model.cartography.Building;

/**
 * Receives map readiness, touch positions and building marker clicks. Calls on the map are meant
 * for after onMapReady.
 */
public interface OnUserInteractionListener {

    /**
     * Called when the map is initialized.
     * In this moment you can interact with the map.
     */
    void onMapReady();

    /**
     * Called when the map is touched.
     * @param latLng of the touch point.
     */
    void onMapTouched(LatLng latLng);

    /**
     * Called when the marker of the building is clicked.
     */
    void onBuildingMarkerSelected(Building building);

}
