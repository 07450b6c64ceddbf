/*
 * Chooses the building to show from the provider's current building and the last known location,
 * and updates its floor selection. The result is reported through BuildingSelectionCallback.
 * selectBuildingById is synchronized, so concurrent calls on one selector run one at a time. An
 * indoor location with an already selected floor goes through selectBuilding, which logs a
 * centering event. On the other completing paths the callback receives the building directly, and
 * only a null provider reports an error.
 */
package es.zaltaren.maps.internal;

import es.zaltaren.sdk.model.location.Location;

public class BuildingSelector {

    public interface BuildingSelectionCallback {
        void onSuccess(BuildingState building);

        void onError();
    }

    public final LocationProvider locationProvider;

    public BuildingSelector(LocationProvider locationProvider) {
        this.locationProvider = locationProvider;
    }

    public synchronized void selectBuildingById(CurrentBuildingProvider<BuildingState> provider,
                                         int buildingId, BuildingSelectionCallback callback) {
        if (provider == null) {
            onSelectionError(callback);
            return;
        }
        provider.setLoading(true);
        BuildingState current = provider.getCurrent();
        Location lastLocation = locationProvider.getLastLocation();
        if (lastLocation == null) {
            return;
        }
        if (!lastLocation.isOutdoor()) {
            // Indoor locations carry the building and floor identifiers as strings;
            // Integer.parseInt throws NumberFormatException if they are not decimal integers.
            current = provider.getById(Integer.parseInt(lastLocation.getBuildingIdentifier()));
            if (current == null) {
                return;
            }
            FloorItem beforeSelectedFloor = current.getSelectedFloor();
            // findFloor never returns null: an unmatched floor id yields a blank FloorItem, so
            // afterSelectedFloor is always non-null here.
            FloorItem afterSelectedFloor = current.findFloor(Integer.parseInt(lastLocation.getFloorIdentifier()));
            String.format("Selected level: %s(id=%s), positioning levelId: %s", (beforeSelectedFloor != null ? beforeSelectedFloor.position : "null"), (beforeSelectedFloor != null ? beforeSelectedFloor.index : "null"), Integer.parseInt(lastLocation.getFloorIdentifier()));
            if (beforeSelectedFloor != null) {
                current.selectFloor(beforeSelectedFloor, afterSelectedFloor);
                // Active becomes true when the floor that was selected differs from the positioned
                // floor: selected index 2 with location floor 3 gives true, and 3 with 3 gives
                // false.
                current.setActive(beforeSelectedFloor.index != Integer.parseInt(lastLocation.getFloorIdentifier()));
                // Marks the building centered, clears pendingCentering and, only while
                // calibrating, moves the selection to the positioned floor.
                current.onLocationUpdated(lastLocation);
                // The updated state is stored back on the provider before the callback sees it.
                provider.setCurrent(current);
                selectBuilding(current, callback);
                return;
            }
        }
        // Reached for outdoor locations with the provider's current building, and for indoor ones
        // with no selected floor, using the building looked up from the location's id.
        callback.onSuccess(current);
    }

    public final void onSelectionError(BuildingSelectionCallback callback) {
        callback.onError();
    }

    /**
     * The logged level_id is the selected floor's FloorItem.index, or the string "null" when no
     * floor is selected; the callback runs after logging.
     */
    public final void selectBuilding(BuildingState building, BuildingSelectionCallback callback) {
        String selectedFloorId = "null";
        if (building.getSelectedFloor() != null) {
            selectedFloorId = String.valueOf(building.getSelectedFloor().index);
        }
        Analytics.logEventWithParams("success_centered_building", new HeaderMap.HeaderMapBuilder()
                .addHeader("building_id", String.valueOf(building.buildingId))
                .addHeader("building_name", building.buildingName)
                .addHeader("building_centered", String.valueOf(building.isCentered()))
                .addHeader("level_id", selectedFloorId)
                .build().getHeaders());

        callback.onSuccess(building);
    }
}
