package es.zaltaren.maps.internal;

import com.google.android.gms.maps.model.LatLng;

/**
 * Callbacks for camera, floor, POI marker click, click and long-click events; onPoiMarkerClick
 * reports the POI, floor and building ids of a clicked POI marker.
 */
public interface MapEventListener {

    void onCameraIdle();

    void onFloorSelected(int floorId);

    void showCenterButton();

    void hideCenterButton();

    void onFloorVisibilityChanged(int floorId, boolean visible);

    void onCameraMoved(float zoom, LatLng location, float bearing, float tilt, int reason);

    void onPoiMarkerClick(int poiId, int floorId, int buildingId);

    void onMapClick(LatLng latLng);

    void onMapReady();

    void onBuildingLongClick(int floorId, int buildingId, LatLng latLng);
}
