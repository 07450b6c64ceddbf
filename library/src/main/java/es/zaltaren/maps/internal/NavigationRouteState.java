/*
 * Mutable snapshot of progress along one Route. The constructor seeds it from the route's
 * endpoints, first step and first two indications. update overwrites every field except the route
 * and destination with values from a NavigationProgress.
 */
package es.zaltaren.maps.internal;

import androidx.annotation.Nullable;

import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.directions.Indication;
import es.zaltaren.sdk.model.directions.Route;
import es.zaltaren.sdk.model.directions.RouteSegment;
import es.zaltaren.sdk.model.navigation.NavigationProgress;

import java.util.List;

public class NavigationRouteState {

    public final Route route;

    public Point closestPoint;
    public Point destination;
    public double distanceToGoal;
    public Indication currentIndication;
    public Indication nextIndication;
    public List<RouteSegment> segments;

    public NavigationRouteState(Route route) {
        this.route = route;

        closestPoint = route.getFrom();
        destination = route.getTo();
        // The initial distance to the goal is taken from the route's first step.
        distanceToGoal = route.getFirstStep().getDistanceToGoal();
        segments = route.getSegments();

        List<Indication> indications = route.getIndications();
        // With no indications both stay null; with exactly one, only nextIndication stays null,
        // matching the Nullable getters.
        if (!indications.isEmpty()) {
            currentIndication = indications.get(0);
        }

        if (indications.size() > 1) {
            nextIndication = indications.get(1);
        }
    }

    public static NavigationRouteState create(Route route) {
        return new NavigationRouteState(route);
    }

    /**
     * destination is not refreshed here and keeps the route's end point.
     */
    public void update(NavigationProgress progress) {
        closestPoint = progress.getClosestPointInRoute();
        distanceToGoal = progress.getDistanceToGoal();
        segments = progress.getSegments();
        currentIndication = progress.getCurrentIndication();
        nextIndication = progress.getNextIndication();
    }

    public Point getClosestPoint() {
        return closestPoint;
    }

    public Point getDestination() {
        return destination;
    }

    public double getDistanceToGoal() {
        return distanceToGoal;
    }

    public List<RouteSegment> getSegments() {
        return segments;
    }

    @Nullable
    public Indication getCurrentIndication() {
        return currentIndication;
    }

    @Nullable
    public Indication getNextIndication() {
        return nextIndication;
    }

    public Route getRoute() {
        return route;
    }
}
