/*
 * Checks that a floor level loads and that its building is calibrating. It reports valid with the
 * same level, or invalid otherwise.
 */
package es.zaltaren.maps.internal;

public class PlaceValidator {

    public void validate(CurrentBuildingProvider<BuildingState> source, final int floorLevel, final ValidationCallback callback) {
        if (source == null) {
            callback.onInvalid();
        } else {
            source.load(floorLevel, new CurrentBuildingProvider.DataCallback<BuildingState>() {
                @Override
                public void onSuccess(BuildingState current) {
                    // A loaded building that is not calibrating is rejected, just as a failed load
                    // or a null provider is.
                    if (current.isCalibrating()) {
                        callback.onValid(floorLevel);
                    } else {
                        callback.onInvalid();
                    }
                }

                @Override
                public void onError() {
                    callback.onInvalid();
                }
            });
        }
    }

    public interface ValidationCallback {
        // Success
        void onValid(int floorLevel);
        // Failure
        void onInvalid();
    }
}
