/*
 * Reports a building state to the callback with exactly one call: onError for a null state,
 * onShown while calibration runs, and onHidden otherwise.
 */
package es.zaltaren.maps.internal;

public class BuildingChecker {

    public interface CheckCallback {

        void onShown();

        void onError(String message);

        void onHidden();
    }

    public BuildingChecker() {
    }

    public void check(BuildingState state, CheckCallback callback) {
        if (state == null) {
            callback.onError("Building is null");
        } else if (state.calibrationRunning) {
            callback.onShown();
        } else {
            callback.onHidden();
        }
    }
}
