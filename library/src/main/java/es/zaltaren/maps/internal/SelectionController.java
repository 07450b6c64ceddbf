package es.zaltaren.maps.internal;

/**
 * The type Selection controller.
 */
public class SelectionController {
    public CurrentBuildingProvider<BuildingState> source;

    /**
     * Instantiates a new Selection controller.
     *
     * @param source the source
     */
    public SelectionController(CurrentBuildingProvider<BuildingState> source) {
        this.source = source;
    }

    /**
     * The interface Selection callback.
     */
    public interface SelectionCallback {
        /**
         * On building selected.
         *
         * @param buildingState the building state
         */
        void onBuildingSelected(BuildingState buildingState);

        /**
         * On error.
         */
        void onError();
    }

    /**
     * Select building.
     *
     * @param callback the callback
     */
    public void selectBuilding(SelectionCallback callback) {
        // With no selected building, onError fires and the current building stays unchanged.
        BuildingState current = source.getSelectedBuilding();
        if (current == null) {
            callback.onError();
            return;
        }
        // Calibration stops before the building becomes current and before the callback hears of
        // it.
        current.stopCalibration();
        source.setCurrentBuilding(current);
        callback.onBuildingSelected(current);
    }
}
