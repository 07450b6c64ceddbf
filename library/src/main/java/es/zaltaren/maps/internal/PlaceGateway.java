/*
 * Accepts a building provider in its constructor but keeps nothing from it.
 */
package es.zaltaren.maps.internal;

public class PlaceGateway {

    public PlaceGateway(CurrentBuildingProvider<BuildingState> source) {
    }
}
