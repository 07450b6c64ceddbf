/*
 * Immutable point that ShapeCollector keeps in rings and converts to and from JTS coordinates.
 */
package es.zaltaren.maps.internal;

/**
 * One corner of a ring: x is the longitude and y the latitude, as in Point2D.
 */
public class Vertex {

    public final double x;
    public final double y;

    public Vertex(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
