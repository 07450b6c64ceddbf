/*
 * Lets the calibration screen be told to show, update, hide or remove calibration, that the
 * building is already calibrating, and to show a dialog for a module marker or the calibration
 * info.
 */
package es.zaltaren.maps.internal;

/**
 * What MapViewPresenter asks of the calibration screen. CalibrationViewComponent adds the presenter, the
 * controls and the state-change listener.
 */
public interface CalibrationView {

    void showCalibration(boolean startPositioning);

    void updateCalibration();

    void hideCalibration(boolean changeToNavigation);

    void removeCalibrationFromScreen();

    void alreadyCalibratingBuilding();

    void showCalibrationDialog(ModuleMarker moduleMarker);

    void showCalibrationInfo();

    void hideCalibrationInfo();
}
