/*
 * The constructor takes a building state provider and keeps nothing from it.
 */
package es.zaltaren.maps.internal;

public class MapRouteObserver {

    public MapRouteObserver(CurrentBuildingProvider<BuildingState> buildingState) {
    }
}
