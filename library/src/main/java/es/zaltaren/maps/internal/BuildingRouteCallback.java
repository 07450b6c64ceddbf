/*
 * Chains the steps of a location route: when the building action concludes, the floor with floorId
 * is fetched from that building and selected. A LongClickCallback built with the same coordinates
 * is handed to that floor selection as its callback, so it runs the next step.
 */
package es.zaltaren.maps.internal;

import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.wayfinding.actions.ActionsCallback;

public class BuildingRouteCallback implements ActionsCallback {

    public final MapsActionsController controller;
    public final Building building;
    public final String floorId;
    public final double latitude;
    public final double longitude;

    public BuildingRouteCallback(MapsActionsController controller, Building building, String floorId, double latitude, double longitude) {
        this.controller = controller;
        this.building = building;
        this.floorId = floorId;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void onActionConcluded() {
        MapsActionsController.loadFloor(controller, building, floorId,
                floor -> MapsActionsController.showFloor(controller, building, floor, new LongClickCallback(this, latitude, longitude)));
    }
}
