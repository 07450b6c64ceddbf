package es.zaltaren.maps.internal;

public class FloorNavigator {

    public interface NavigationCallback {
        void onFloorFound(BuildingState floor);
        void onError();
    }

    /**
     * A null provider fails at once without any lookup. Otherwise itemId is looked up
     * asynchronously.
     */
    public void navigate(final CurrentBuildingProvider<BuildingState> provider, final int dir, final int navMode,
                         final int itemId, final NavigationCallback callback) {
        
        if (provider == null) {
            deliverError(callback);
            return;
        }
        
        CurrentBuildingProvider.DataCallback<BuildingState> dataCallback = 
                new CurrentBuildingProvider.DataCallback<BuildingState>() {
            @Override
            public void onSuccess(BuildingState pendingItem) {

                BuildingState latestRequest = provider.getActiveBuilding();

                // The result is dropped when no building is active, or when the active one differs
                // from the loaded one.
                if (latestRequest == null ||
                        latestRequest.buildingId != pendingItem.buildingId) {
                    deliverError(callback);
                    return;
                }
                
                // Saved and delivered only when selectPoi returns true. Otherwise nothing is saved
                // and onError runs.
                boolean navigated = pendingItem.selectPoi(navMode, dir);
                if (navigated) {
                    provider.saveBuilding(pendingItem);
                    deliverFloor(pendingItem, callback);
                } else {
                    deliverError(callback);
                }
            }

            @Override
            public void onError() {
                deliverError(callback);
            }
        };
        
        provider.getBuilding(itemId, dataCallback);
    }

    public final void deliverFloor(BuildingState floor, NavigationCallback callback) {
        callback.onFloorFound(floor);
    }

    public final void deliverError(NavigationCallback callback) {
        callback.onError();
    }
}
