package es.zaltaren.maps.internal;

import java.util.List;

public class FloorSelector {

    public CurrentBuildingProvider<BuildingState> repository;

    public interface SelectionCallback {
        void onFloorSelected(BuildingState floor);
        void onError();
    }

    public FloorSelector(CurrentBuildingProvider<BuildingState> repository) {
        this.repository = repository;
    }

    /**
     * A null repository or building fails before any load is started.
     */
    public void selectFloor(BuildingState building,
                            SelectionCallback callback) {
        if (repository == null) {
            callback.onError();
            return;
        }
        
        if (building == null) {
            callback.onError();
            return;
        }

        loadFloors(building, callback);
    }

    public final void loadFloors(BuildingState building,
                           SelectionCallback callback) {
        // The full list is loaded so the positioned flag can be cleared on every other building.
        repository.loadBuildings(new CurrentBuildingProvider.DataCallback<List<BuildingState>>() {
            @Override
            public void onSuccess(List<BuildingState> floors) {
                selectExclusively(floors, building, callback);
            }
            
            @Override
            public void onError() {
                callback.onError();
            }
        });
    }

    /**
     * Null entries are skipped. Others are cleared before the target is set, so the target stays
     * flagged even if it appears in the list.
     */
    public final void selectExclusively(List<BuildingState> floors, 
                                   BuildingState targetFloor,
                                   SelectionCallback callback) {
        for (BuildingState floor : floors) {
            if (floor != null && floor.isWasPositioned()) {
                floor.setWasPositioned(false);
                repository.saveBuilding(floor);
            }
        }

        targetFloor.setWasPositioned(true);
        repository.saveBuilding(targetFloor);

        callback.onFloorSelected(targetFloor);
    }
}
