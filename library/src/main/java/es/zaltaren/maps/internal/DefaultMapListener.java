package es.zaltaren.maps.internal;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/**
 * Default MapListener.
 */
public class DefaultMapListener implements GoogleMapView {

    /**
     * Every override here is a no-op, so this listener can be installed wherever one is required
     * and any event can be sent to it.
     */
    @Override public void refreshView() {
        // Default MapListener does nothing.
    }

    @Override public void setGoogleMap(GoogleMap googleMap) {
        //Default mapListener does nothing.
    }

    @Override public void clearMap() {
        //Default mapListener does nothing.
    }

    /**
     * Never reports busy, so anything that waits on isBusy goes ahead at once.
     */
    @Override public boolean isBusy() {
        //Default mapListener does nothing.
        return false;
    }

    @Override public boolean consumeBackPress() {
        //Default mapListener does nothing.
        return false;
    }

    @Override public void onActiveBuildingChange(String buildingId) {
        // Default mapListener does nothing.
    }

    @Override public void onNoActiveBuilding() {
        // Default mapListener does nothing.
    }

    @Override public void onMapClick(LatLng location) {
        // Default mapListener does nothing.
    }

    /**
     * All arguments are ignored, as in every event method of this class.
     */
    @Override public void onPoiMarkerClick(int poiId, int floorId, int buildingId) {
        // Default mapListener does nothing.        
    }

    @Override public void onMapReady() {
        // Default mapListener does nothing.
    }

    @Override public void onCameraIdle() {
        // Default mapListener does nothing.
    }

    @Override public void onFloorVisibilityChanged(int floorLevel, boolean visible) {
        // Default mapListener does nothing.        
    }

    @Override public void onFloorSelected(int floorLevel) {
        // Default mapListener does nothing.        
    }

    @Override public void onBuildingLongClick(int floorId, int buildingId, LatLng latLng) {
        // Default mapListener does nothing.        
    }

    @Override public void hideCenterButton() {
        // Default mapListener does nothing.
    }

    @Override public void showCenterButton() {
        // Default mapListener does nothing.
    }

    /**
     * Camera values, including reason, are discarded.
     */
    @Override public void onCameraMoved(float zoom, LatLng location, float bearing, float tilt, int reason) {
        // Default mapListener does nothing.        
    }

    @Override public void onMapStarted() {
        // Default mapListener does nothing.        
    }

    @Override public void onMapDestroyed() {
        // Default mapListener does nothing.        
    }

    @Override public void onMapPaused() {
        // Default mapListener does nothing.        
    }
}
