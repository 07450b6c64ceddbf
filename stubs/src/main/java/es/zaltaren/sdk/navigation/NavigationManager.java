// Stand-in for the maker's positioning SDK: turn-by-turn navigation along a route. Each location
// handed to updateWithLocation is put on the route (the closest point of the route on the
// location's floor), and the listener hears, on the main looper, the progress (distance to the
// route and left to the destination, the rest of the route, the current and next instruction),
// then whether the destination was reached or the user left the route, by the request's thresholds.
package es.zaltaren.sdk.navigation;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import es.zaltaren.sdk.communication.DashboardServer;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.directions.Indication;
import es.zaltaren.sdk.model.directions.Route;
import es.zaltaren.sdk.model.directions.RouteSegment;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.model.navigation.NavigationProgress;

public class NavigationManager {

    private static NavigationManager instance;

    private Navigation navigation;

    public NavigationManager() {
    }

    public static synchronized NavigationManager getInstance() {
        if (instance == null) {
            instance = new NavigationManager();
        }
        return instance;
    }

    /**
     * Starts navigating the request's route, replacing any navigation running.
     */
    public synchronized void requestNavigationUpdates(NavigationRequest request, NavigationListener listener) {
        navigation = new Navigation(request, listener);
    }

    /**
     * Stops the navigation; events already computed for it are not delivered.
     */
    public synchronized void removeUpdates() {
        navigation = null;
    }

    public synchronized boolean isRunning() {
        return navigation != null;
    }

    /**
     * A new location of the user; ignored when no navigation runs.
     */
    public synchronized void updateWithLocation(Location location) {
        if (navigation != null) {
            navigation.update(location);
        }
    }

    /**
     * Delivers an event on the main looper unless its navigation has been stopped or replaced.
     */
    private void deliver(final Navigation from, final Runnable event) {
        DashboardServer.post(() -> {
            synchronized (NavigationManager.this) {
                if (navigation != from) {
                    return;
                }
            }
            event.run();
        });
    }

    /**
     * The closest point of the route to a location.
     */
    private static final class Snap {
        Point point;
        double distance = Double.MAX_VALUE;
        double along;
        /**
         * The route point the rest of the route continues with.
         */
        int nextIndex;
    }

    private final class Navigation {
        final NavigationRequest request;
        final NavigationListener listener;
        final List<Point> points;
        final List<Indication> indications;
        /**
         * Metres along the route at each route point, and at each instruction.
         */
        final double[] along;
        final double[] indicationAlong;
        final double total;
        final Set<String> routeFloors = new HashSet<>();

        long startTime = -1;
        String floor;
        double progress;
        String unexpectedFloor;
        long unexpectedSince;
        String shownKey;
        long shownTime;
        Indication shownCurrent;
        Indication shownNext;
        boolean reached;
        boolean outside;

        Navigation(NavigationRequest request, NavigationListener listener) {
            this.request = request;
            this.listener = listener;
            Route route = request.getRoute();
            points = route.points();
            indications = route.getIndications();
            along = new double[points.size()];
            for (int i = 1; i < points.size(); i++) {
                along[i] = along[i - 1] + distance(points.get(i - 1), points.get(i));
            }
            total = along[points.size() - 1];
            indicationAlong = new double[indications.size()];
            for (int k = 0; k < indications.size(); k++) {
                indicationAlong[k] = along[Math.min(indications.get(k).getStepIdxOrigin(), points.size() - 1)];
            }
            for (Point point : points) {
                routeFloors.add(point.getFloorIdentifier());
            }
            floor = points.get(0).getFloorIdentifier();
        }

        void update(Location location) {
            if (request.isIgnoreLowQualityLocations() && location.getQuality() == Location.Quality.LOW) {
                return;
            }
            if (location.isOutdoor() || !location.getBuildingIdentifier().equals(points.get(0).getBuildingIdentifier())) {
                notifyOutside(true);
                return;
            }
            long time = SystemClock.elapsedRealtime();
            if (startTime < 0) {
                startTime = time;
            }

            boolean offRouteFloor = chooseFloor(location.getFloorIdentifier(), time);
            Snap snap = snap(floor, location.getCartesianCoordinate());
            progress = snap.along;
            double distanceToGoal = total - snap.along;

            Location.Builder builder = new Location.Builder(location.getTime(), location.getProvider(), snap.point,
                    location.getAccuracy())
                    .quality(location.getQuality())
                    .deviceId(location.getDeviceId());
            if (location.hasBearing()) {
                builder.cartesianBearing(location.getCartesianBearing(), location.getBearing());
            }
            Indication[] current = indications(time);
            final NavigationProgress navigationProgress = new NavigationProgress(builder.build(), snap.point,
                    snap.distance, distanceToGoal, rest(snap), current[0], current[1]);
            deliver(this, () -> listener.onProgress(navigationProgress));

            boolean away = offRouteFloor || snap.distance > request.getOutsideRouteThreshold();
            if (!away && !reached && distanceToGoal <= request.getDistanceToGoalThreshold()) {
                reached = true;
                deliver(this, listener::onDestinationReached);
            }
            notifyOutside(away);
        }

        /**
         * Told once each time the user leaves the route.
         */
        void notifyOutside(boolean away) {
            if (away && !outside) {
                deliver(this, listener::onUserOutsideRoute);
            }
            outside = away;
        }

        /**
         * Picks the floor to put the location on: its own floor when the route is there and the
         * user either goes there next along the route or has stayed there for the time to ignore
         * unexpected floor changes; else the floor the user was put on last. Answers whether the
         * user has stayed that long on a floor the route does not visit.
         */
        boolean chooseFloor(String locationFloor, long time) {
            if (locationFloor.equals(floor)) {
                unexpectedFloor = null;
                return false;
            }
            if (!locationFloor.equals(unexpectedFloor)) {
                unexpectedFloor = locationFloor;
                unexpectedSince = time;
            }
            boolean settled = time - unexpectedSince >= request.getTimeToIgnoreUnexpectedFloorChanges();
            if (routeFloors.contains(locationFloor) && (settled || locationFloor.equals(nextFloor()))) {
                floor = locationFloor;
                unexpectedFloor = null;
                return false;
            }
            return settled && !routeFloors.contains(locationFloor);
        }

        /**
         * The first other floor the route goes to after the user's place on it.
         */
        String nextFloor() {
            for (int i = 0; i < points.size(); i++) {
                if (along[i] >= progress && !points.get(i).getFloorIdentifier().equals(floor)) {
                    return points.get(i).getFloorIdentifier();
                }
            }
            return null;
        }

        /**
         * The closest point of the route on a floor (its steps on that floor, and its points there);
         * of equally close ones, the one nearest to the user's last place along the route.
         */
        Snap snap(String onFloor, CartesianCoordinate position) {
            Snap best = new Snap();
            for (int i = 0; i < points.size(); i++) {
                Point a = points.get(i);
                if (!a.getFloorIdentifier().equals(onFloor)) {
                    continue;
                }
                consider(best, a, position.distanceTo(a.getCartesianCoordinate()), along[i], i);
                if (i + 1 == points.size() || !points.get(i + 1).getFloorIdentifier().equals(onFloor)) {
                    continue;
                }
                Point b = points.get(i + 1);
                CartesianCoordinate pa = a.getCartesianCoordinate();
                CartesianCoordinate pb = b.getCartesianCoordinate();
                double dx = pb.getX() - pa.getX();
                double dy = pb.getY() - pa.getY();
                double length2 = dx * dx + dy * dy;
                if (length2 == 0) {
                    continue;
                }
                double t = ((position.getX() - pa.getX()) * dx + (position.getY() - pa.getY()) * dy) / length2;
                if (t <= 0 || t >= 1) {
                    continue;
                }
                CartesianCoordinate cartesian = new CartesianCoordinate(pa.getX() + t * dx, pa.getY() + t * dy);
                Coordinate coordinate = new Coordinate(
                        a.getCoordinate().getLatitude() + t * (b.getCoordinate().getLatitude() - a.getCoordinate().getLatitude()),
                        a.getCoordinate().getLongitude() + t * (b.getCoordinate().getLongitude() - a.getCoordinate().getLongitude()));
                Point point = new Point(a.getBuildingIdentifier(), onFloor, coordinate, cartesian);
                consider(best, point, position.distanceTo(cartesian), along[i] + t * (along[i + 1] - along[i]), i + 1);
            }
            return best;
        }

        void consider(Snap best, Point point, double distance, double alongRoute, int nextIndex) {
            boolean closer = distance < best.distance - 1e-9;
            boolean asClose = Math.abs(distance - best.distance) <= 1e-9
                    && Math.abs(alongRoute - progress) < Math.abs(best.along - progress);
            if (best.point == null || closer || asClose) {
                best.point = point;
                best.distance = distance;
                best.along = alongRoute;
                best.nextIndex = nextIndex;
            }
        }

        /**
         * The route from the snapped point on, per floor.
         */
        List<RouteSegment> rest(Snap snap) {
            List<Point> rest = new ArrayList<>();
            rest.add(snap.point);
            for (int i = snap.nextIndex; i < points.size(); i++) {
                if (points.get(i) != snap.point) {
                    rest.add(points.get(i));
                }
            }
            List<RouteSegment> segments = new ArrayList<>();
            List<Point> segmentPoints = new ArrayList<>();
            for (Point point : rest) {
                if (!segmentPoints.isEmpty()
                        && !segmentPoints.get(0).getFloorIdentifier().equals(point.getFloorIdentifier())) {
                    segments.add(new RouteSegment(segmentPoints.get(0).getFloorIdentifier(), segmentPoints));
                    segmentPoints = new ArrayList<>();
                }
                segmentPoints.add(point);
            }
            segments.add(new RouteSegment(segmentPoints.get(0).getFloorIdentifier(), segmentPoints));
            return segments;
        }

        /**
         * The current and next instruction. Far from the next instruction's place the current one is
         * GO_AHEAD for the distance to it, and the next one is that instruction; within the change
         * threshold (the floor one for a floor change) that instruction is current and the one after
         * it next (EMPTY after the last). Distances are rounded to the rounding step and, while the
         * instruction stays the same, refreshed at most once per indications interval.
         */
        Indication[] indications(long time) {
            if (time - startTime < request.getTimeToFirstIndication()) {
                return new Indication[]{
                        new Indication(Indication.Action.CALCULATING, Indication.Orientation.STRAIGHT, 0, 0, 0, 0), null};
            }
            int last = indications.size() - 1;
            int k = 1;
            while (k < last && indicationAlong[k] <= progress + 1e-6) {
                k++;
            }
            if (k == 1 && k < last && indications.get(k).getIndicationType() == Indication.Action.TURN
                    && indicationAlong[k] < request.getDistanceToIgnoreFirstIndication()) {
                k++;
            }
            Indication upcoming = indications.get(k);
            double threshold = upcoming.getIndicationType() == Indication.Action.CHANGE_FLOOR
                    ? request.getDistanceToChangeFloorThreshold() : request.getDistanceToChangeIndicationThreshold();
            boolean near = indicationAlong[k] - progress <= threshold;
            String key = (near ? "at " : "before ") + k;
            if (key.equals(shownKey) && time - shownTime < request.getIndicationsInterval()) {
                return new Indication[]{shownCurrent, shownNext};
            }
            if (near) {
                shownCurrent = rounded(k);
                shownNext = k < last ? rounded(k + 1) : Indication.EMPTY;
            } else {
                shownCurrent = new Indication(Indication.Action.GO_AHEAD, Indication.Orientation.STRAIGHT,
                        round(indicationAlong[k] - progress), 0, 0, indications.get(k - 1).getStepIdxOrigin());
                shownNext = rounded(k);
            }
            shownKey = key;
            shownTime = time;
            return new Indication[]{shownCurrent, shownNext};
        }

        /**
         * Instruction k with its distance (to the instruction after it) rounded.
         */
        Indication rounded(int k) {
            Indication indication = indications.get(k);
            double distance = k + 1 < indications.size() ? indicationAlong[k + 1] - indicationAlong[k] : 0;
            return new Indication(indication.getIndicationType(), indication.getOrientationType(), round(distance),
                    indication.getNextLevel(), indication.getDistanceToNextLevel(), indication.getStepIdxOrigin());
        }

        double round(double distance) {
            int step = Math.max(1, request.getRoundIndicationsStep());
            return Math.round(distance / step) * (double) step;
        }
    }

    private static double distance(Point a, Point b) {
        return a.getCartesianCoordinate().distanceTo(b.getCartesianCoordinate());
    }
}
