/*
 * Holds a map point's building and floor ids, its geographic coordinate and its cartesian
 * position, and converts them into the SDK's Point.
 */
package es.zaltaren.maps.internal;

import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;

public class PointData {

    public int buildingId;
    public int floorId;
    public GeoPoint coordinate;

    /**
     * Both cartesian values stay 0 until their setters are called, so toPoint gives (0, 0) if they
     * are never set.
     */
    public float cartesianX;
    public float cartesianY;

    /**
     * The cartesian position is not part of construction; it is set afterwards through the
     * setters.
     */
    public PointData(int buildingId, int floorId, GeoPoint coordinate) {
        this.buildingId = buildingId;
        this.floorId = floorId;
        this.coordinate = coordinate;
    }

    public void setCartesianX(float cartesianX) {
        this.cartesianX = cartesianX;
    }

    public void setCartesianY(float cartesianY) {
        this.cartesianY = cartesianY;
    }

    /**
     * The ids become decimal strings, building first and floor second. coordinate must be non-null
     * here.
     */
    public Point toPoint() {
        // Example: building 5, floor 2 and cartesian (1.5, 3) give a Point with ids "5" and "2"
        // and cartesian (1.5, 3).
        return new Point(String.valueOf(this.buildingId), String.valueOf(this.floorId),
                new Coordinate(this.coordinate.latitude, this.coordinate.longitude),
                new CartesianCoordinate(this.cartesianX, this.cartesianY));
    }

    public int getBuildingId() {
        return buildingId;
    }

    public int getFloorId() {
        return floorId;
    }

    public GeoPoint getCoordinate() {
        return coordinate;
    }

    public float getCartesianX() {
        return cartesianX;
    }

    public float getCartesianY() {
        return cartesianY;
    }
}
