/*
 * Reads the current building from a provider, starts its calibration, stores it back and hands it
 * to the callback; with no current building, the callback gets onError instead.
 */
package es.zaltaren.maps.internal;

public class CurrentBuildingRequester {

    public interface Callback {
        void onSuccess(BuildingState buildingState);
        void onError();
    }

    public CurrentBuildingProvider<BuildingState> provider;

    public CurrentBuildingRequester(CurrentBuildingProvider<BuildingState> provider) {
        this.provider = provider;
    }

    public void requestCurrent(Callback callback) {
        BuildingState currentBuilding = provider.get();
        if (currentBuilding == null) {
            callback.onError();
        } else {
            // Calibration starts before storing and before onSuccess.
            currentBuilding.startCalibration();
            provider.set(currentBuilding);
            callback.onSuccess(currentBuilding);
        }
    }
}
