// Stand-in for the maker's positioning SDK: a route computed by the DirectionsManager.
package es.zaltaren.sdk.model.directions;

import java.util.Collections;
import java.util.List;

import es.zaltaren.sdk.model.cartography.Point;

/**
 * A route from a start point to the requested destination: its points in order (the first is the
 * start, the last the destination), one step between each two consecutive points, the per-floor
 * polylines and the instructions.
 */
public class Route {

    private final Point from;
    private final Point to;
    private final List<Point> points;
    private final List<RouteStep> steps;
    private final List<RouteSegment> segments;
    private final List<Indication> indications;

    public Route(Point from, Point to, List<Point> points, List<RouteStep> steps, List<RouteSegment> segments,
                 List<Indication> indications) {
        this.from = from;
        this.to = to;
        this.points = Collections.unmodifiableList(points);
        this.steps = Collections.unmodifiableList(steps);
        this.segments = Collections.unmodifiableList(segments);
        this.indications = Collections.unmodifiableList(indications);
    }

    public Point getFrom() {
        return from;
    }

    /**
     * The destination exactly as requested.
     */
    public Point getTo() {
        return to;
    }

    public List<Point> points() {
        return points;
    }

    public List<RouteStep> getSteps() {
        return steps;
    }

    public RouteStep getFirstStep() {
        return steps.get(0);
    }

    public List<RouteSegment> getSegments() {
        return segments;
    }

    /**
     * The instructions in route order; the last one is END.
     */
    public List<Indication> getIndications() {
        return indications;
    }

    /**
     * The instruction in force on the step after the given one (END after the last step), or
     * {@link Indication#EMPTY} when there is no such step.
     */
    public Indication indicationForNextStep(int stepId) {
        int next = stepId + 1;
        if (next < 0 || next > steps.size()) {
            return Indication.EMPTY;
        }
        Indication inForce = Indication.EMPTY;
        for (Indication indication : indications) {
            if (indication.getStepIdxOrigin() <= next) {
                inForce = indication;
            }
        }
        return inForce;
    }

    @Override
    public String toString() {
        return "Route{from=" + from + ", to=" + to + ", points=" + points.size() + ", distance="
                + getFirstStep().getDistanceToGoal() + ", indications=" + indications + "}";
    }
}
