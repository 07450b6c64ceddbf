/*
 * Callbacks from positioning about a building being positioned or centred, data reloads, location
 * updates and stopping. MapPresenter implements it and hides its info view when positioning data
 * reloads.
 */
package es.zaltaren.maps.internal;

import es.zaltaren.sdk.model.location.Location;

public interface PositioningListener {

    void positioningModuleDidStartPositioningInBuilding(BuildingState building);

    void positioningModuleDidCenteredBuilding(BuildingState building);

    void positioningModuleStartReloadPositioningData();

    void onLocationUpdate(Location location);

    void onPositioningStopped();

    void onComputePosition();

    void onUserNotInBuilding();
}
