/*
 * Gives do-nothing defaults for the map lifecycle, camera, floor, center-button, click and
 * long-click events. Because no body reads or changes anything, these defaults keep no state and
 * need no call order; a subclass overriding one event cannot be affected by the others.
 */
package es.zaltaren.maps.internal;

import com.google.android.gms.maps.model.LatLng;

/**
 * Gives every MapViewListener method an empty body, so subclasses override only the events they
 * handle.
 */
public abstract class MapEventAdapter implements MapViewListener {
    @Override
    public void onMapDestroyed() {
    }

    @Override
    public void onMapStarted() {
    }

    @Override
    public void onMapPaused() {
    }

    @Override
    public void onCameraIdle() {

    }

    @Override
    public void onCameraMoved(float zoom, LatLng position, float bearing, float tilt, int reason) {

    }

    @Override
    public void onFloorSelected(int floorId) {

    }

    @Override
    public void hideCenterButton() {

    }

    @Override
    public void showCenterButton() {

    }

    @Override
    public void onFloorVisibilityChanged(int id, boolean isVisible) {
    }

    /**
     * The ids come before the LatLng here, while onPoiMarkerClick takes poi, floor, then building
     * ids, so overrides must keep each order.
     */
    @Override
    public void onBuildingLongClick(int floorId, int buildingId, LatLng latLng) {
    }

    @Override
    public void onPoiMarkerClick(int poiId, int floorId, int buildingId) {

    }

    @Override
    public void onMapClick(LatLng position) {

    }
}
