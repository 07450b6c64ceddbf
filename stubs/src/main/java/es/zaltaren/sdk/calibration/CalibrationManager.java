// Stand-in for the maker's positioning SDK: calibration of a building floor (recording walks
// that train the positioning model). The project only keeps its result codes.
package es.zaltaren.sdk.calibration;

public class CalibrationManager {

    /**
     * Outcome of a calibration. Parcelled by position in values(), so the order stays.
     */
    public enum Code {
        SUCCESS,
        CANCELLED,
        NOT_ENOUGH_DATA,
        UPLOAD_ERROR
    }
}
