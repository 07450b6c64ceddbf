/*
 * Holds a preparation state and a list of calibration items. The state starts as UNPREPARED,
 * prepare switches it to PREPARED and unprepare switches it back. The item list starts empty and
 * getItems returns that same list object.
 */
package es.zaltaren.maps.internal;

import java.util.ArrayList;
import java.util.List;

public class BuildingPreparer {
    public PreparationState state;
    public List<CalibrationData> preparedItems;

    public BuildingPreparer() {
        this.preparedItems = new ArrayList<>();
        this.state = PreparationState.UNPREPARED;
    }

    public PreparationState getState() {
        return state;
    }

    public void prepare() {
        new CalibrationData();
        setState(PreparationState.PREPARED);


    }
    public void unprepare() {
        setState(PreparationState.UNPREPARED);
    }

    public List<CalibrationData> getItems() {
        return preparedItems;
    }

    public void setCalibrating(boolean calibrating) {
    }

    public final void setState(PreparationState state) {
        this.state = state;
    }

    public enum PreparationState {UNPREPARED, PREPARED, CALIBRATING}
}
