package es.zaltaren.maps.internal;

import com.google.android.gms.maps.model.LatLng;

/**
 * Callbacks for camera, floor, cluster, click and marker-move events; onClusterChanged reports
 * previous and next values.
 */
public interface MapEventListener {

    void onCameraIdle();

    void onFloorSelected(int floorId);

    void showCenterButton();

    void hideCenterButton();

    void onFloorVisibilityChanged(int floorId, boolean visible);

    void onCameraMoved(float zoom, LatLng location, float bearing, float tilt, int duration);

    void onClusterChanged(int floorId, int prev, int next);

    void onMapClick(LatLng latLng);

    void onMapReady();

    void onMarkerMoved(int markerId, int floorId, LatLng latLng);
}
