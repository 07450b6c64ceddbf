/*
 * Asks the building provider synchronously for the active building and answers the callback with
 * it, or with onError when there is none; the provider is its only state.
 */
package es.zaltaren.maps.internal;

/**
 * Hands the building that is active on the map to a callback.
 */
public class ActiveBuildingPresenter {

    public interface ActiveBuildingCallback {
        void onActiveBuildingLoaded(BuildingState buildingState);

        void onError();
    }

    public final CurrentBuildingProvider<BuildingState> provider;

    public ActiveBuildingPresenter(CurrentBuildingProvider<BuildingState> provider) {
        this.provider = provider;
    }

    /**
     * onError when no building is active.
     */
    public void loadActiveBuilding(ActiveBuildingCallback callback) {
        // Read on each call, so the answer reflects the provider at that moment.
        BuildingState active = provider.getActiveBuilding();
        if (active == null) {
            callback.onError();
        } else {
            callback.onActiveBuildingLoaded(active);
        }
    }
}
