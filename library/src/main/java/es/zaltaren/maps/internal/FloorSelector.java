/*
 * Marks exactly one building as positioned. It loads every building from the provider, clears
 * wasPositioned on each one that has it, sets the flag on the target and saves each building it
 * changes. onFloorSelected receives the target object that was passed in, not an entry from the
 * loaded list.
 */
package es.zaltaren.maps.internal;

import java.util.List;

public class FloorSelector {

    public CurrentBuildingProvider<BuildingState> repository;

    public interface SelectionCallback {
        void onFloorSelected(BuildingState building);
        void onError();
    }

    public FloorSelector(CurrentBuildingProvider<BuildingState> repository) {
        this.repository = repository;
    }

    public void selectFloor(BuildingState building,
                            SelectionCallback callback) {
        // Both checks fail before any load is started.
        if (repository == null) {
            callback.onError();
            return;
        }
        
        if (building == null) {
            callback.onError();
            return;
        }

        loadBuildings(building, callback);
    }

    public final void loadBuildings(BuildingState building,
                           SelectionCallback callback) {
        repository.loadBuildings(new CurrentBuildingProvider.DataCallback<List<BuildingState>>() {
            @Override
            public void onSuccess(List<BuildingState> buildings) {
                selectExclusively(buildings, building, callback);
            }
            
            @Override
            public void onError() {
                callback.onError();
            }
        });
    }

    public final void selectExclusively(List<BuildingState> buildings, 
                                   BuildingState target,
                                   SelectionCallback callback) {
        for (BuildingState building : buildings) {
            // Null entries in the loaded list are skipped.
            if (building != null && building.isWasPositioned()) {
                building.setWasPositioned(false);
                repository.saveBuilding(building);
            }
        }

        // The target is set and saved even if it already carried the flag. If the same object also
        // appears in the list, it is first cleared and saved there, then set and saved again.
        target.setWasPositioned(true);
        repository.saveBuilding(target);

        callback.onFloorSelected(target);
    }
}
