// Stand-in for the maker's positioning SDK: where the user is along the route being navigated.
package es.zaltaren.sdk.model.navigation;

import java.util.Collections;
import java.util.List;

import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.directions.Indication;
import es.zaltaren.sdk.model.directions.RouteSegment;
import es.zaltaren.sdk.model.location.Location;

public class NavigationProgress {

    private final Location closestLocationInRoute;
    private final Point closestPointInRoute;
    private final double distanceToClosestPointInRoute;
    private final double distanceToGoal;
    private final List<RouteSegment> segments;
    private final Indication currentIndication;
    private final Indication nextIndication;

    /**
     * @param closestLocationInRoute        the location put on the route (at the closest point)
     * @param distanceToClosestPointInRoute metres from the location to the route
     * @param distanceToGoal                metres left along the route
     * @param segments                      the rest of the route, per floor
     */
    public NavigationProgress(Location closestLocationInRoute, Point closestPointInRoute,
                              double distanceToClosestPointInRoute, double distanceToGoal,
                              List<RouteSegment> segments, Indication currentIndication,
                              Indication nextIndication) {
        this.closestLocationInRoute = closestLocationInRoute;
        this.closestPointInRoute = closestPointInRoute;
        this.distanceToClosestPointInRoute = distanceToClosestPointInRoute;
        this.distanceToGoal = distanceToGoal;
        this.segments = Collections.unmodifiableList(segments);
        this.currentIndication = currentIndication;
        this.nextIndication = nextIndication;
    }

    public Location getClosestLocationInRoute() {
        return closestLocationInRoute;
    }

    public Point getClosestPointInRoute() {
        return closestPointInRoute;
    }

    public double getDistanceToClosestPointInRoute() {
        return distanceToClosestPointInRoute;
    }

    public double getDistanceToGoal() {
        return distanceToGoal;
    }

    public List<RouteSegment> getSegments() {
        return segments;
    }

    public Indication getCurrentIndication() {
        return currentIndication;
    }

    public Indication getNextIndication() {
        return nextIndication;
    }

    @Override
    public String toString() {
        return "NavigationProgress{closest=" + closestPointInRoute + ", distanceToRoute=" + distanceToClosestPointInRoute
                + ", distanceToGoal=" + distanceToGoal + ", current=" + currentIndication + ", next=" + nextIndication + "}";
    }
}
