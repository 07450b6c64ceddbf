/*
 * Holds one position. The constructor copies latitude into x and longitude into y, and all four
 * fields are final, so the two pairs always agree.
 */
package es.zaltaren.maps.internal;

/**
 * A geographic position in degrees. It does not change once made. x and y name the same two
 * values as latitude and longitude, for the callers that read a point as (x, y).
 */
public class GeoPoint {

    public final double latitude;
    public final double longitude;

    /** Same value as latitude. */
    public final double x;

    /** Same value as longitude. */
    public final double y;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.x = latitude;
        this.y = longitude;
    }
}
