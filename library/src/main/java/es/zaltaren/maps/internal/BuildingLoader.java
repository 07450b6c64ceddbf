/*
 * Asks a building provider to load a building and reports whether the result can serve as the
 * current one. The result is true only when the provider's current building has the same id as the
 * loaded one and the loaded one's calibration is idle. A null provider or a provider error ends in
 * onError.
 */
package es.zaltaren.maps.internal;

public class BuildingLoader {
    public interface LoadCallback {
        void onResult(boolean result);

        void onError();
    }

    public void loadBuilding(final CurrentBuildingProvider<BuildingState> provider, int level, int floorId, int interval, final LoadCallback callback) {
        if (provider == null) {
            fail(callback);
        } else {
            provider.load(level, new CurrentBuildingProvider.DataCallback<BuildingState>() {
                @Override
                public void onSuccess(BuildingState state) {
                    BuildingState current = provider.getCurrentBuilding();
                    boolean matches = false;
                    // Example: a current id of 12 and a loaded id of 12 with idle calibration give
                    // true; a null current building or a loaded id of 13 gives false, not an
                    // error.
                    if (current != null && current.buildingId == state.buildingId && state.isCalibrationIdle()) {
                        matches = true;
                    }
                    BuildingLoader.this.succeed(matches, callback);
                }

                @Override
                public void onError() {
                    BuildingLoader.this.fail(callback);
                }
            });
        }
    }

    public final void fail(LoadCallback callback) {
        callback.onError();
    }

    public final void succeed(boolean success, LoadCallback callback) {
        callback.onResult(success);
    }
}
