package es.zaltaren.maps.internal;

/**
 * The calibration tutorial a calibration screen may show.
 */
public class CalibrationTutorial {

    /**
     * Handed to AbstractCalibrationViewFragment.showCalibrationTutorial.
     */
    public interface CalibrationCallback {
    }
}
