// Stand-in for the maker's positioning SDK: a calibration recorded on this device for one floor.
package es.zaltaren.sdk.model.calibration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import es.zaltaren.sdk.model.location.CartesianCoordinate;

public class LocalCalibration {

    private final int floorId;
    private final File file;
    private final List<CartesianCoordinate> gtPoints;

    /**
     * @param file     the recorded calibration, or null if none was saved
     * @param gtPoints the ground-truth path walked, in building-frame metres
     */
    public LocalCalibration(int floorId, File file, List<CartesianCoordinate> gtPoints) {
        this.floorId = floorId;
        this.file = file;
        this.gtPoints = Collections.unmodifiableList(new ArrayList<>(gtPoints));
    }

    public int getFloorId() {
        return floorId;
    }

    public File getFile() {
        return file;
    }

    public List<CartesianCoordinate> gtPoints() {
        return gtPoints;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LocalCalibration)) return false;
        LocalCalibration that = (LocalCalibration) o;
        return floorId == that.floorId && Objects.equals(file, that.file) && gtPoints.equals(that.gtPoints);
    }

    @Override
    public int hashCode() {
        return Objects.hash(floorId, file, gtPoints);
    }

    @Override
    public String toString() {
        return "LocalCalibration{floor=" + floorId + ", file=" + file + ", points=" + gtPoints.size() + "}";
    }
}
