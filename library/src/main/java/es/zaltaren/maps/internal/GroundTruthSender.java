/*
 * Sends a ground-truth position for the current building. It takes the building from
 * buildingProvider, requires it to be calibrating and to contain the point, converts the point to
 * x and y on the selected floor and passes them with the floor id to GroundTruth. The result is
 * both returned and reported through the callback.
 */
package es.zaltaren.maps.internal;

import androidx.annotation.NonNull;

import es.zaltaren.maps.library.R;
import es.zaltaren.sdk.model.location.groundtruth.GroundTruth;
import es.zaltaren.sdk.model.location.groundtruth.GroundTruthEvent;
import es.zaltaren.sdk.v1.ZaltarenFloorPoint;

public class GroundTruthSender {

    public CurrentBuildingProvider<BuildingState> buildingProvider;

    public GroundTruthSender(@NonNull CurrentBuildingProvider<BuildingState> buildingProvider) {
        this.buildingProvider = buildingProvider;
    }

    public boolean sendGroundTruth(
            @NonNull GeoPoint geoPoint,
            @NonNull GroundTruth groundTruth,
            @NonNull ResultCallback<GeoPoint> completionCallback
    ) {
        BuildingState building = buildingProvider.getBuilding();
        // With no building or no calibration it returns false without calling the callback.
        if (building == null || !building.isCalibrating()) {
            return false;
        }
        if (!building.isPointInside(geoPoint)) {
            completionCallback.onError(R.string.zaltaren_ground_truth_point_outside_building);
            return false;
        }
        FloorItem floorItem = building.getSelectedFloor();
        if (floorItem != null) {
            // The floor identifier must parse as an integer, or valueOf throws.
            Integer floorId = Integer.valueOf(floorItem.floor.getIdentifier());
            ZaltarenFloorPoint floorPoint = building.toFloorPoint(geoPoint);
            // A false result from send is reported as the position not yet being available.
            if (groundTruth.send(new GroundTruthEvent((float) floorPoint.getX(), (float) floorPoint.getY(), floorId))) {
                completionCallback.onSuccess(geoPoint);
                return true;
            } else {
                completionCallback.onError(R.string.zaltaren_ground_truth_position_not_available_yet);
                return false;
            }
        } else {
            completionCallback.onError(R.string.zaltaren_active_building_floor_not_selected);
            return false;
        }
    }


}
