/*
 * Joins the calibration screen contract with Android's component callbacks, context-menu creation
 * and the positioning-impossible listener, so one object serves all of them.
 */
package es.zaltaren.maps.internal;

import android.content.ComponentCallbacks;
import android.view.View;

/**
 * Calibration view contract. It attaches to a map view, toggles calibration and its controls, and
 * reports state changes.
 */
public interface CalibrationViewComponent
        extends
        ComponentCallbacks,
        View.OnCreateContextMenuListener,
        CalibrationView,
        PositioningImpossibleListener {

    void setPresenter(GoogleMapView mapView);

    /**
     * Re-declares the same CalibrationView method, so one implementation serves both whatever the
     * parameter is called.
     */
    @Override
    void showCalibration(boolean show);
    @Override
    void updateCalibration();
    void showCalibrationControls();
    void hideCalibrationControls();

    void setCalibrationStateChangeListener(CalibrationStateChangeListener listener);

}
