// Stand-in for the maker's positioning SDK: computes routes. The building's paths graph is read
// from the dashboard server (buildings/<buildingId>/paths.json under the dashboard URL, format in
// the README); the route is the shortest path (Dijkstra) between the graph nodes nearest to the
// start and to the destination on their floors, with the request's accessibility mode, floor-change
// and tag preferences. The answer goes to the Handler on the main looper.
package es.zaltaren.sdk.directions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import es.zaltaren.sdk.communication.DashboardServer;
import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.directions.Indication;
import es.zaltaren.sdk.model.directions.Route;
import es.zaltaren.sdk.model.directions.RouteSegment;
import es.zaltaren.sdk.model.directions.RouteStep;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.utils.Handler;

public class DirectionsManager {

    static final int ERROR_CALCULATING = 3011;
    static final int ROUTE_NOT_FOUND = 3021;
    static final int GRAPH_NOT_FOUND = 3041;
    static final int NO_PATH_BETWEEN_POINTS = 3051;

    /**
     * Metres added to a link between floors when the request minimises floor changes.
     */
    private static final double FLOOR_CHANGE_COST = 1000;
    /**
     * Metres added to a link that carries an avoided tag.
     */
    private static final double AVOIDED_TAG_COST = 1000;
    /**
     * Factor on the length of a link that carries a prioritised tag.
     */
    private static final double PRIORITIZED_TAG_FACTOR = 0.5;

    private static DirectionsManager instance;

    public DirectionsManager() {
    }

    public static synchronized DirectionsManager getInstance() {
        if (instance == null) {
            instance = new DirectionsManager();
        }
        return instance;
    }

    /**
     * Answers exactly once on the main looper: the route, or an Error with code 3011 (error
     * calculating), 3021 (route not found), 3041 (graph not found) or 3051 (no path between the two
     * points); a server that cannot be read answers its communication error.
     */
    public void requestDirections(DirectionsRequest request, Handler<Route> handler) {
        try {
            DashboardServer.succeed(handler, computeRoute(request));
        } catch (RouteException e) {
            DashboardServer.fail(handler, new Error(e.code, e.getMessage(), Error.Domain.DIRECTIONS));
        } catch (IOException e) {
            DashboardServer.fail(handler, DashboardServer.toError(e));
        }
    }

    private static final class RouteException extends Exception {
        final int code;

        RouteException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class Node {
        final int index;
        final String floorIdentifier;
        final double x;
        final double y;
        final List<Link> links = new ArrayList<>();

        Node(int index, String floorIdentifier, double x, double y) {
            this.index = index;
            this.floorIdentifier = floorIdentifier;
            this.x = x;
            this.y = y;
        }
    }

    private static final class Link {
        final Node from;
        final Node to;
        final Set<String> tags;
        final boolean accessible;

        Link(Node from, Node to, Set<String> tags, boolean accessible) {
            this.from = from;
            this.to = to;
            this.tags = tags;
            this.accessible = accessible;
        }

        Node other(Node node) {
            return node == from ? to : from;
        }
    }

    private Route computeRoute(DirectionsRequest request) throws RouteException, IOException {
        Location from = request.getFrom();
        Point to = request.getTo();
        String buildingIdentifier = from.getBuildingIdentifier();
        if (from.isOutdoor() || to.isOutdoor() || !buildingIdentifier.equals(to.getBuildingIdentifier())) {
            throw new RouteException(ROUTE_NOT_FOUND, "Routes join two indoor points of the same building");
        }

        Building building = DashboardServer.building(buildingIdentifier);
        if (building == null) {
            throw new RouteException(GRAPH_NOT_FOUND, "No building " + buildingIdentifier);
        }
        String text;
        try {
            text = DashboardServer.readText("buildings/" + buildingIdentifier + "/paths.json");
        } catch (DashboardServer.ServerException e) {
            if (e.code == 404) {
                throw new RouteException(GRAPH_NOT_FOUND, "No paths graph for building " + buildingIdentifier);
            }
            throw e;
        }
        Map<String, Integer> levels = new HashMap<>();
        for (Floor floor : DashboardServer.floors(buildingIdentifier)) {
            levels.put(floor.getIdentifier(), floor.getLevel());
        }

        List<Node> nodes = readGraph(text);
        if (nodes.isEmpty()) {
            throw new RouteException(GRAPH_NOT_FOUND, "The paths graph of building " + buildingIdentifier + " is empty");
        }
        Node start = nearestNode(nodes, from.getFloorIdentifier(), from.getCartesianCoordinate());
        Node goal = nearestNode(nodes, to.getFloorIdentifier(), to.getCartesianCoordinate());
        if (start == null || goal == null) {
            throw new RouteException(ROUTE_NOT_FOUND, "The paths graph has no node on floor "
                    + (start == null ? from.getFloorIdentifier() : to.getFloorIdentifier()));
        }
        List<Node> path = shortestPath(nodes, start, goal, request);
        if (path == null) {
            throw new RouteException(NO_PATH_BETWEEN_POINTS, "The paths graph does not join the two points");
        }

        // The route: the start, the path's nodes, the destination; a point equal to the one before
        // it is left out. A path of one node (both ends nearest to it) is not needed.
        List<Point> points = new ArrayList<>();
        points.add(from.getPosition());
        if (path.size() > 1) {
            for (Node node : path) {
                Point point = DashboardServer.indoorPoint(building, node.floorIdentifier, node.x, node.y);
                if (!samePlace(points.get(points.size() - 1), point)) {
                    points.add(point);
                }
            }
        }
        if (points.size() > 1 && samePlace(points.get(points.size() - 1), to)) {
            points.set(points.size() - 1, to);
        } else {
            points.add(to);
        }
        return buildRoute(points, levels);
    }

    private static List<Node> readGraph(String text) throws RouteException {
        try {
            JSONObject json = new JSONObject(text);
            JSONArray nodesJson = json.getJSONArray("nodes");
            List<Node> nodes = new ArrayList<>();
            Map<String, Node> byId = new HashMap<>();
            for (int i = 0; i < nodesJson.length(); i++) {
                JSONObject nodeJson = nodesJson.getJSONObject(i);
                Node node = new Node(i, nodeJson.getString("floor_id"), nodeJson.getDouble("x"), nodeJson.getDouble("y"));
                nodes.add(node);
                byId.put(nodeJson.getString("id"), node);
            }
            JSONArray linksJson = json.optJSONArray("links");
            for (int i = 0; linksJson != null && i < linksJson.length(); i++) {
                JSONObject linkJson = linksJson.getJSONObject(i);
                Node a = byId.get(linkJson.getString("from"));
                Node b = byId.get(linkJson.getString("to"));
                if (a == null || b == null) {
                    throw new RouteException(ERROR_CALCULATING, "A link of the paths graph names an unknown node: " + linkJson);
                }
                Set<String> tags = new HashSet<>();
                JSONArray tagsJson = linkJson.optJSONArray("tags");
                for (int t = 0; tagsJson != null && t < tagsJson.length(); t++) {
                    tags.add(normalizeTag(tagsJson.getString(t)));
                }
                Link link = new Link(a, b, tags, linkJson.optBoolean("accessible", true));
                a.links.add(link);
                b.links.add(link);
            }
            return nodes;
        } catch (JSONException e) {
            throw new RouteException(ERROR_CALCULATING, "Malformed paths graph: " + e.getMessage());
        }
    }

    /**
     * Tags compare as the project's settings store labels: lower case, without white space.
     */
    private static String normalizeTag(String tag) {
        return tag.toLowerCase(Locale.ROOT).replaceAll("\\s", "");
    }

    private static Node nearestNode(List<Node> nodes, String floorIdentifier, CartesianCoordinate position) {
        Node nearest = null;
        double best = Double.MAX_VALUE;
        for (Node node : nodes) {
            if (!node.floorIdentifier.equals(floorIdentifier)) {
                continue;
            }
            double distance = Math.hypot(node.x - position.getX(), node.y - position.getY());
            if (distance < best) {
                best = distance;
                nearest = node;
            }
        }
        return nearest;
    }

    private static Set<String> tagsOf(DirectionsModifier modifier) {
        Set<String> tags = new HashSet<>();
        if (modifier != null) {
            for (TagModifier tag : modifier.getTags()) {
                tags.add(normalizeTag(tag.getTag()));
            }
        }
        return tags;
    }

    /**
     * Dijkstra over the links the request may use; null when the goal cannot be reached.
     */
    private static List<Node> shortestPath(List<Node> nodes, Node start, Node goal, DirectionsRequest request) {
        Set<String> prioritized = tagsOf(request.getOptions().getPrioritizeModifier());
        Set<String> avoided = tagsOf(request.getOptions().getAvoidModifier());
        boolean onlyAccessible = request.getAccessibilityMode() == DirectionsRequest.AccessibilityMode.ONLY_ACCESSIBLE;

        double[] cost = new double[nodes.size()];
        Node[] previous = new Node[nodes.size()];
        boolean[] done = new boolean[nodes.size()];
        Arrays.fill(cost, Double.POSITIVE_INFINITY);
        cost[start.index] = 0;
        PriorityQueue<double[]> queue = new PriorityQueue<>((a, b) -> Double.compare(a[0], b[0]));
        queue.add(new double[]{0, start.index});
        while (!queue.isEmpty()) {
            Node node = nodes.get((int) queue.poll()[1]);
            if (done[node.index]) {
                continue;
            }
            done[node.index] = true;
            if (node == goal) {
                break;
            }
            for (Link link : node.links) {
                if (onlyAccessible && (!link.accessible || link.tags.contains("stairs") || link.tags.contains("escalator"))) {
                    continue;
                }
                Node next = link.other(node);
                double weight = Math.hypot(next.x - node.x, next.y - node.y);
                if (!Collections.disjoint(link.tags, prioritized)) {
                    weight *= PRIORITIZED_TAG_FACTOR;
                }
                if (!Collections.disjoint(link.tags, avoided)) {
                    weight += AVOIDED_TAG_COST;
                }
                if (request.isMinimizeFloorChanges() && !next.floorIdentifier.equals(node.floorIdentifier)) {
                    weight += FLOOR_CHANGE_COST;
                }
                if (cost[node.index] + weight < cost[next.index]) {
                    cost[next.index] = cost[node.index] + weight;
                    previous[next.index] = node;
                    queue.add(new double[]{cost[next.index], next.index});
                }
            }
        }
        if (!done[goal.index]) {
            return null;
        }
        List<Node> path = new ArrayList<>();
        for (Node node = goal; node != null; node = previous[node.index]) {
            path.add(node);
        }
        Collections.reverse(path);
        return path;
    }

    private static boolean samePlace(Point a, Point b) {
        return a.getFloorIdentifier().equals(b.getFloorIdentifier())
                && a.getCartesianCoordinate().distanceTo(b.getCartesianCoordinate()) < 0.01;
    }

    /**
     * Steps between consecutive points, per-floor segments and the instructions: GO_AHEAD at the
     * start and after each floor change, TURN where the way bends, one CHANGE_FLOOR for each run of
     * links between floors (to the level where the run ends), END at the destination.
     */
    private static Route buildRoute(List<Point> points, Map<String, Integer> levels) {
        int count = points.size();
        double[] along = new double[count];
        for (int i = 1; i < count; i++) {
            along[i] = along[i - 1] + points.get(i - 1).getCartesianCoordinate().distanceTo(points.get(i).getCartesianCoordinate());
        }
        double total = along[count - 1];

        List<RouteStep> steps = new ArrayList<>();
        for (int i = 0; i < count - 1; i++) {
            steps.add(new RouteStep(i, points.get(i), total - along[i]));
        }

        List<RouteSegment> segments = new ArrayList<>();
        List<Point> segmentPoints = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            if (i > 0 && floorChange(points, i - 1)) {
                segments.add(new RouteSegment(points.get(i - 1).getFloorIdentifier(), segmentPoints));
                segmentPoints = new ArrayList<>();
            }
            segmentPoints.add(points.get(i));
        }
        segments.add(new RouteSegment(points.get(count - 1).getFloorIdentifier(), segmentPoints));

        // The instructions without their distances first; a distance runs to the next instruction.
        List<Indication> drafts = new ArrayList<>();
        for (int i = 0; i < count - 1; i++) {
            if (floorChange(points, i)) {
                int nextLevel = level(levels, points.get(i + 1));
                int origin = i;
                if (i > 0 && floorChange(points, i - 1)) {
                    origin = drafts.remove(drafts.size() - 1).getStepIdxOrigin();
                }
                drafts.add(new Indication(Indication.Action.CHANGE_FLOOR, Indication.Orientation.STRAIGHT, 0,
                        nextLevel, nextLevel - level(levels, points.get(origin)), origin));
            } else if (i == 0 || floorChange(points, i - 1)) {
                drafts.add(new Indication(Indication.Action.GO_AHEAD, Indication.Orientation.STRAIGHT, 0, 0, 0, i));
            } else {
                Indication.Orientation orientation = turn(points.get(i - 1), points.get(i), points.get(i + 1));
                if (orientation != Indication.Orientation.STRAIGHT) {
                    drafts.add(new Indication(Indication.Action.TURN, orientation, 0, 0, 0, i));
                }
            }
        }
        drafts.add(new Indication(Indication.Action.END, Indication.Orientation.STRAIGHT, 0, 0, 0, count - 1));

        List<Indication> indications = new ArrayList<>();
        for (int k = 0; k < drafts.size(); k++) {
            Indication draft = drafts.get(k);
            double distance = k + 1 < drafts.size()
                    ? along[drafts.get(k + 1).getStepIdxOrigin()] - along[draft.getStepIdxOrigin()] : 0;
            indications.add(new Indication(draft.getIndicationType(), draft.getOrientationType(), distance,
                    draft.getNextLevel(), draft.getDistanceToNextLevel(), draft.getStepIdxOrigin()));
        }
        return new Route(points.get(0), points.get(count - 1), points, steps, segments, indications);
    }

    private static boolean floorChange(List<Point> points, int step) {
        return !points.get(step).getFloorIdentifier().equals(points.get(step + 1).getFloorIdentifier());
    }

    /**
     * The level (floor number) of a point's floor; 0 for a floor the building does not list.
     */
    private static int level(Map<String, Integer> levels, Point point) {
        Integer level = levels.get(point.getFloorIdentifier());
        return level != null ? level : 0;
    }

    /**
     * The bend at b of the way a → b → c. In the building frame y grows down, so a clockwise bend
     * (positive cross product) is a right turn.
     */
    private static Indication.Orientation turn(Point a, Point b, Point c) {
        CartesianCoordinate pa = a.getCartesianCoordinate();
        CartesianCoordinate pb = b.getCartesianCoordinate();
        CartesianCoordinate pc = c.getCartesianCoordinate();
        double inX = pb.getX() - pa.getX();
        double inY = pb.getY() - pa.getY();
        double outX = pc.getX() - pb.getX();
        double outY = pc.getY() - pb.getY();
        if (Math.hypot(inX, inY) < 0.01 || Math.hypot(outX, outY) < 0.01) {
            return Indication.Orientation.STRAIGHT;
        }
        double angle = Math.toDegrees(Math.atan2(inX * outY - inY * outX, inX * outX + inY * outY));
        double size = Math.abs(angle);
        boolean right = angle > 0;
        if (size <= 20) {
            return Indication.Orientation.STRAIGHT;
        } else if (size <= 60) {
            return right ? Indication.Orientation.VEER_RIGHT : Indication.Orientation.VEER_LEFT;
        } else if (size <= 120) {
            return right ? Indication.Orientation.RIGHT : Indication.Orientation.LEFT;
        } else if (size <= 165) {
            return right ? Indication.Orientation.SHARP_RIGHT : Indication.Orientation.SHARP_LEFT;
        }
        return Indication.Orientation.BACKWARD;
    }
}
