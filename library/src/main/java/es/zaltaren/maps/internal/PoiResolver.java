/*
 * Reads the provider's current building once and makes exactly one callback call, choosing between
 * error, navigation POI and plain POI.
 */
package es.zaltaren.maps.internal;

/**
 * Tells which way the current building's POI is to be chosen: through the navigation place when
 * the building is navigating, otherwise as a plain POI. Both answers carry the building id.
 */
public class PoiResolver {

    public interface ResolveCallback {
        void onPoiResolved(int buildingId);

        void onNavigationPoiResolved(int buildingId);

        void onError();
    }

    /**
     * onError when there is no current building.
     */
    public void resolve(CurrentBuildingProvider<BuildingState> provider, ResolveCallback callback) {
        BuildingState current = provider.getCurrentBuilding();
        if (current == null) {
            callback.onError();
        } else if (current.isNavigating()) {
            callback.onNavigationPoiResolved(current.buildingId);
        } else {
            callback.onPoiResolved(current.buildingId);
        }
    }
}
