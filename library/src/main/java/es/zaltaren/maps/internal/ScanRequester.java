/*
 * Turns a map point into the active building's destination. It wraps the given ids and point in a
 * PointData, adds the point's cartesian coordinates from the active building, sets that PointData
 * on the building's POI selection, saves the building and returns the PointData. A null point, a
 * null provider or no active building gives onError with nothing saved.
 */
package es.zaltaren.maps.internal;

import es.zaltaren.sdk.model.location.CartesianCoordinate;

public class ScanRequester {

    public CurrentBuildingProvider<BuildingState> repository;

    public interface ScanCallback {
        void onResult(PointData point);
        void onError();
    }

    public ScanRequester(CurrentBuildingProvider<BuildingState> repository) {
        this.repository = repository;
    }

    public void requestScan(int buildingId, int floorId, GeoPoint point, 
                           ScanCallback callback) {
        
        if (point == null) {
            callback.onError();
            return;
        }
        
        if (repository == null) {
            callback.onError();
            return;
        }

        BuildingState activeBuilding = repository.getActiveBuilding();
        if (activeBuilding == null) {
            callback.onError();
            return;
        }
        
        PointData result = new PointData(buildingId, floorId, point);
        
        // The coordinates come from the active building, not from buildingId, which is only stored
        // in PointData. The double results are narrowed to float below.
        CartesianCoordinate coordinate = activeBuilding.toCartesianCoordinate(point.latitude, point.longitude);
        result.setCartesianX((float) coordinate.getX());
        result.setCartesianY((float) coordinate.getY());
        
        // The new point replaces the POI selected before as the route's destination.
        activeBuilding.clearPoiSelection();
        activeBuilding.poiSelection.setBuilding(result);
        
        // The building is saved before onResult, so the repository already holds the new
        // destination when the callback runs.
        repository.saveBuilding(activeBuilding);
        
        callback.onResult(result);
    }
}
