/*
 * Registered on a calibration view through its setCalibrationStateChangeListener.
 */
package es.zaltaren.maps.internal;

/**
 * Implementations react to calibration controls being shown or hidden, and to the
 * buildingPositioning and buildingCalibrating calls.
 */
public interface CalibrationStateChangeListener {
    void showCalibrationControls();
    void hideCalibrationControls();
    void buildingPositioning();
    void buildingCalibrating();
}
