/*
 * Holds a calibration, its geographic points and a ready flag, with value equality over all three
 * fields.
 */
package es.zaltaren.maps.internal;

import es.zaltaren.sdk.model.calibration.LocalCalibration;

import java.util.ArrayList;
import java.util.List;

public class CalibrationData {

    public LocalCalibration calibration;
    public List<GeoPoint> points = new ArrayList<>(0);
    public boolean ready;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match, so a subclass instance never equals a CalibrationData.
        if (o == null || CalibrationData.class != o.getClass()) {
            return false;
        }

        CalibrationData that = (CalibrationData) o;

        if (ready != that.ready) return false;
        if (this.calibration != null ? !this.calibration.equals(that.calibration) : that.calibration != null)
            return false;
        return this.points != null ? this.points.equals(that.points) : that.points == null;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, with null adding 0, so equal objects get equal
        // hashes.
        int result = calibration != null ? calibration.hashCode() : 0;
        result = 31 * result + (ready ? 1 : 0);
        result = 31 * result + (points != null ? points.hashCode() : 0);
        return result;
    }
}
