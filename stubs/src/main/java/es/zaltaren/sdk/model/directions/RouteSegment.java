// Stand-in for the maker's positioning SDK: the part of a route on one floor, as a polyline.
package es.zaltaren.sdk.model.directions;

import java.util.Collections;
import java.util.List;

import es.zaltaren.sdk.model.cartography.Point;

public class RouteSegment {

    private final String floorIdentifier;
    private final List<Point> points;

    public RouteSegment(String floorIdentifier, List<Point> points) {
        this.floorIdentifier = floorIdentifier;
        this.points = Collections.unmodifiableList(points);
    }

    public String getFloorIdentifier() {
        return floorIdentifier;
    }

    public List<Point> getPoints() {
        return points;
    }

    @Override
    public String toString() {
        return "RouteSegment{floor=" + floorIdentifier + ", points=" + points.size() + "}";
    }
}
