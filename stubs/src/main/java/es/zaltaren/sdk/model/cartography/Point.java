// Stand-in for the maker's positioning SDK: a point of the world, indoor (building, floor and
// building-frame metres) or outdoor.
package es.zaltaren.sdk.model.cartography;

import java.util.Objects;

import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;

public class Point {

    /**
     * The "no point" indoor point: building and floor "-1" at (0, 0).
     */
    public static final Point EMPTY_INDOOR = new Point("-1", "-1", new Coordinate(0, 0), new CartesianCoordinate(0, 0));

    private final String buildingIdentifier;
    private final String floorIdentifier;
    private final Coordinate coordinate;
    private final CartesianCoordinate cartesianCoordinate;
    private final boolean outdoor;

    /**
     * An indoor point.
     */
    public Point(String buildingIdentifier, String floorIdentifier, Coordinate coordinate, CartesianCoordinate cartesianCoordinate) {
        this.buildingIdentifier = buildingIdentifier;
        this.floorIdentifier = floorIdentifier;
        this.coordinate = coordinate;
        this.cartesianCoordinate = cartesianCoordinate;
        this.outdoor = false;
    }

    /**
     * An outdoor point: building and floor "-1", cartesian (0, 0).
     */
    public Point(Coordinate coordinate) {
        this.buildingIdentifier = "-1";
        this.floorIdentifier = "-1";
        this.coordinate = coordinate;
        this.cartesianCoordinate = new CartesianCoordinate(0, 0);
        this.outdoor = true;
    }

    public String getBuildingIdentifier() {
        return buildingIdentifier;
    }

    public String getFloorIdentifier() {
        return floorIdentifier;
    }

    public Coordinate getCoordinate() {
        return coordinate;
    }

    public CartesianCoordinate getCartesianCoordinate() {
        return cartesianCoordinate;
    }

    public boolean isOutdoor() {
        return outdoor;
    }

    public boolean isIndoor() {
        return !outdoor;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Point)) return false;
        Point that = (Point) o;
        return outdoor == that.outdoor
                && Objects.equals(buildingIdentifier, that.buildingIdentifier)
                && Objects.equals(floorIdentifier, that.floorIdentifier)
                && Objects.equals(coordinate, that.coordinate)
                && Objects.equals(cartesianCoordinate, that.cartesianCoordinate);
    }

    @Override
    public int hashCode() {
        return Objects.hash(buildingIdentifier, floorIdentifier, coordinate, cartesianCoordinate, outdoor);
    }

    @Override
    public String toString() {
        return "Point{building=" + buildingIdentifier + ", floor=" + floorIdentifier + ", " + coordinate
                + ", " + cartesianCoordinate + (outdoor ? ", outdoor" : "") + "}";
    }
}
