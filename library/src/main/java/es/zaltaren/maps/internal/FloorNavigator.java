/*
 * Looks up a building through a CurrentBuildingProvider, checks that it is the active one, selects
 * a POI in it, saves it and reports back through a NavigationCallback. Any failure ends in
 * onError: no provider, a lookup error, a building that is not the active one, or a POI that
 * selectPoi refuses. Success ends in onBuildingFound with the saved building.
 */
package es.zaltaren.maps.internal;

public class FloorNavigator {

    public interface NavigationCallback {
        void onBuildingFound(BuildingState building);
        void onError();
    }

    /**
     * A null provider fails at once without any lookup. Otherwise buildingId is looked up
     * asynchronously.
     */
    public void navigate(final CurrentBuildingProvider<BuildingState> provider, final int poiId, final int categoryId,
                         final int buildingId, final NavigationCallback callback) {
        
        if (provider == null) {
            deliverError(callback);
            return;
        }
        
        CurrentBuildingProvider.DataCallback<BuildingState> dataCallback = 
                new CurrentBuildingProvider.DataCallback<BuildingState>() {
            @Override
            public void onSuccess(BuildingState building) {

                // The active building is read when the lookup answers, not when navigate is
                // called. For example, building 7 found while building 5 is active gives onError.
                BuildingState activeBuilding = provider.getActiveBuilding();

                if (activeBuilding == null ||
                        activeBuilding.buildingId != building.buildingId) {
                    deliverError(callback);
                    return;
                }
                
                // Saved and delivered only when selectPoi returns true. Otherwise nothing is saved
                // and onError runs.
                boolean navigated = building.selectPoi(categoryId, poiId);
                if (navigated) {
                    provider.saveBuilding(building);
                    deliverBuilding(building, callback);
                } else {
                    deliverError(callback);
                }
            }

            @Override
            public void onError() {
                deliverError(callback);
            }
        };
        
        // BuildingRepository answers getBuilding before returning, so with it the callback runs
        // before navigate returns.
        provider.getBuilding(buildingId, dataCallback);
    }

    public final void deliverBuilding(BuildingState building, NavigationCallback callback) {
        callback.onBuildingFound(building);
    }

    public final void deliverError(NavigationCallback callback) {
        callback.onError();
    }
}
