/*
 * Holds four map feature switches, for zoom, rotation, labels and tilt, in one shared instance.
 * Each starts enabled and has a plain getter and setter.
 */
package es.zaltaren.maps.internal;

public final class MapFeatureFlags {

    public static final MapFeatureFlags INSTANCE = new MapFeatureFlags();

    public static MapFeatureFlags getInstance() {
        return INSTANCE;
    }

    /**
     * The fields are public, so they can also be changed directly without going through the
     * setters.
     */
    public boolean zoomEnabled = true;
    public boolean rotationEnabled = true;
    public boolean labelsEnabled = true;
    public boolean tiltEnabled = true;

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    public void setZoomEnabled(boolean enabled) {
        this.zoomEnabled = enabled;
    }

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    public boolean isLabelsEnabled() {
        return labelsEnabled;
    }

    public void setLabelsEnabled(boolean enabled) {
        this.labelsEnabled = enabled;
    }

    public boolean isTiltEnabled() {
        return tiltEnabled;
    }

    public void setTiltEnabled(boolean enabled) {
        this.tiltEnabled = enabled;
    }
}
