/*
 * Immutable box filled by ShapeCollector.getBounds. The constructor takes latitude before
 * longitude for each corner, unlike Vertex, which stores longitude as x.
 */
package es.zaltaren.maps.internal;

/**
 * Smallest box, in degrees, that holds every coordinate of a path. A path with no coordinates
 * gives infinite limits, minimum above maximum.
 */
public class ShapeBounds {

    public final double minLatitude;
    public final double minLongitude;
    public final double maxLatitude;
    public final double maxLongitude;

    public ShapeBounds(double minLatitude, double minLongitude, double maxLatitude, double maxLongitude) {
        this.minLatitude = minLatitude;
        this.minLongitude = minLongitude;
        this.maxLatitude = maxLatitude;
        this.maxLongitude = maxLongitude;
    }
}
