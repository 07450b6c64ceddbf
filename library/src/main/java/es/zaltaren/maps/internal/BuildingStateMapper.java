/*
 * Unwraps building states into their Building models with one static call; it keeps no state and
 * returns a new list the caller may change.
 */
package es.zaltaren.maps.internal;

import es.zaltaren.sdk.model.cartography.Building;

import java.util.ArrayList;
import java.util.List;

public class BuildingStateMapper {

    public static List<Building> extractBuildings(List<BuildingState> buildingStates) {
        // Keeps input order, one building per state. A null list throws NullPointerException.
        List<Building> buildings = new ArrayList<>(buildingStates.size());
        for(BuildingState buildingState : buildingStates) {
            buildings.add(buildingState.building);
        }
        return buildings;
    }
}
