// Stand-in for the maker's positioning SDK: one step of a route, from one route point to the next.
package es.zaltaren.sdk.model.directions;

import es.zaltaren.sdk.model.cartography.Point;

/**
 * Step i of a route goes from its point i to its point i + 1.
 */
public class RouteStep {

    private final int id;
    private final Point from;
    private final double distanceToGoal;

    /**
     * @param distanceToGoal metres along the route from the start of this step to the destination
     */
    public RouteStep(int id, Point from, double distanceToGoal) {
        this.id = id;
        this.from = from;
        this.distanceToGoal = distanceToGoal;
    }

    public int getId() {
        return id;
    }

    public Point getFrom() {
        return from;
    }

    public double getDistanceToGoal() {
        return distanceToGoal;
    }

    @Override
    public String toString() {
        return "RouteStep{id=" + id + ", from=" + from + ", distanceToGoal=" + distanceToGoal + "}";
    }
}
