/*
 * Implements every PositioningListener callback with an empty body. It can therefore be registered
 * wherever a positioning listener is required without reacting to building starts, centering, data
 * reloads, location updates, stops, position computations or leaving the building.
 */
package es.zaltaren.maps.internal;

import es.zaltaren.sdk.model.location.Location;

/**
 * Positioning listener of the ground-truth module. Ground truth is sent through
 * PositioningPresenter.updateGroundTruth and drawn by GroundTruthMarker, so no positioning event
 * needs handling here.
 */
public class GroundTruthPresenter implements PositioningListener {

    @Override
    public void positioningModuleDidStartPositioningInBuilding(BuildingState building) {
    }

    @Override
    public void positioningModuleDidCenteredBuilding(BuildingState building) {
    }

    @Override
    public void positioningModuleStartReloadPositioningData() {
    }

    @Override
    public void onLocationUpdate(Location location) {
    }

    @Override
    public void onPositioningStopped() {
    }

    @Override
    public void onComputePosition() {
    }

    @Override
    public void onUserNotInBuilding() {
    }
}
