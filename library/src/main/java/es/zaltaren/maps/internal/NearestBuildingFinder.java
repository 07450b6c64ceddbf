/*
 * Picks the active building from the loaded buildings. Each state is updated with the shared
 * buildings list and the zoom, and the closest one flagged as inside is found by great-circle
 * distance to the user. It becomes active only when zoom exceeds 14; otherwise the active building
 * is cleared. setBuildings, setZoom and setUserLocation must be called before loadNearestBuilding,
 * because its callback reads those fields when the fetch completes. The updated list is stored
 * back in the provider before success is reported.
 */
package es.zaltaren.maps.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NearestBuildingFinder {

    public final ActiveBuildingManager activeBuildingManager;
    public CurrentBuildingProvider<BuildingState> buildingLoader;
    public List<GeoPoint> buildings;
    public float zoom;
    public GeoPoint userLocation;

    public NearestBuildingFinder(CurrentBuildingProvider<BuildingState> buildingLoader) {
        this.activeBuildingManager = ActiveBuildingManager.getInstance();
        this.buildingLoader = buildingLoader;
    }

    public void setBuildings(List<GeoPoint> buildings) {
        this.buildings = buildings;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public void setUserLocation(GeoPoint userLocation) {
        this.userLocation = userLocation;
    }

    /**
     * On fetch error the active building and the stored list are left unchanged, and only
     * callback.onError runs.
     */
    public void loadNearestBuilding(NearestBuildingCallback callback) {
        buildingLoader.fetchBuildings(new CurrentBuildingProvider.DataCallback<List<BuildingState>>() {
            @Override
            public void onSuccess(List<BuildingState> data) {
                for (int i = 0; i < data.size(); i++) {
                    BuildingState buildingState = data.get(i);
                    buildingState.updateInsideState(buildings);
                    buildingState.updateZoomLevel(zoom);
                }

                int nearestBuilding = findNearest(data,userLocation);
                // Both conditions are needed: with no inside building, or at zoom 14.0 or below
                // even when one matched, the active building is cleared.
                if(nearestBuilding != -1 && zoom > 14.0F){
                    BuildingState building = data.get(nearestBuilding);
                    activeBuildingManager.setActiveBuilding(
                            building.building.getIdentifier()
                    );
                }else{
                    activeBuildingManager.clearActiveBuilding();
                }
                // Stored back only after every state received its inside flag and zoom level, then
                // success is reported.
                buildingLoader.setBuildings(data);
                callback.onSuccess();
            }

            @Override
            public void onError() {
                callback.onError();
            }
        });
    }

    /**
     * Returns an index into data, or -1 when no building is flagged inside. Example: of three
     * states only 0 and 2 are inside, with distances [120, 45]; sorted gives [45, 120],
     * indexOf(45) is 1 and indices.get(1) is 2. On equal minimum distances, indexOf picks the
     * earliest inside building.
     */
    public final int findNearest(List<BuildingState> data, GeoPoint userLocation) {
        int position = -1;
        List<Integer> indices = new ArrayList<>();
        List<BuildingState> filteredList = new ArrayList<>();

        for (int i = 0; i < data.size(); i++) {
            BuildingState buildingState = data.get(i);
            if (buildingState.isWasInside()) {
                indices.add(i);
                filteredList.add(buildingState);
            }
        }

        List<Double> distances = distancesTo(filteredList, userLocation);
        List<Double> sortedDistances = new ArrayList<>(distances);
        Collections.sort(sortedDistances);

        if (sortedDistances.size() > 0) {
            position = indices.get(distances.indexOf(sortedDistances.get(0)));
        }
        return position;
    }

    /**
     * One distance per state in the same order, so positions line up with indices in findNearest.
     */
    public final List<Double> distancesTo(List<BuildingState> buildingStates, GeoPoint location) {
        List<Double> distances = new ArrayList<>();
        for (int i = 0; i < buildingStates.size(); i++) {
            distances.add(
                    distanceBetween(
                            buildingStates.get(i).center,
                            location
                    )
            );
        }
        return distances;
    }

    public final double distanceBetween(GeoPoint geoPoint, GeoPoint location) {
        return haversine(
                geoPoint.latitude,
                geoPoint.longitude,
                location.latitude,
                location.longitude
        );
    }

    /**
     * Haversine great-circle distance in metres on a sphere of radius 6371000 m; for example, one
     * degree of latitude at equal longitude gives about 111195 m.
     */
    public final double haversine(double lat1, double lon1, double lat2, double lon2) {
        int EARTH_RADIUS = 6371000; // metres
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return (EARTH_RADIUS * c);
    }

    public interface NearestBuildingCallback {
        void onSuccess();

        void onError();
    }
}
