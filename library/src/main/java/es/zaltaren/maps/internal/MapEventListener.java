package es.zaltaren.maps.internal;

import com.google.android.gms.maps.model.LatLng;

/**
 * Callbacks for camera, floor, cluster, click and marker-move events; onClusterChanged reports
 * the POI, floor and building ids of a clicked POI marker.
 */
public interface MapEventListener {

    void onCameraIdle();

    void onFloorSelected(int floorId);

    void showCenterButton();

    void hideCenterButton();

    void onFloorVisibilityChanged(int floorId, boolean visible);

    void onCameraMoved(float zoom, LatLng location, float bearing, float tilt, int reason);

    void onClusterChanged(int poiId, int floorId, int buildingId);

    void onMapClick(LatLng latLng);

    void onMapReady();

    void onMarkerMoved(int floorId, int buildingId, LatLng latLng);
}
