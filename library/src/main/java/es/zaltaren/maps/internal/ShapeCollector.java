/*
 * Points are addressed two ways: flat indexes that run through every ring in order, resolved by
 * vertexAt, and ring indexes used by subPath and getSize. New points always land in the last ring,
 * so a caller starts a further ring with add before adding its points. merge turns both shapes
 * into JTS geometry with toGeometry, intersects them and reads the result back into rings with
 * fromGeometry and toRing. The closed flag and smoothPoints are only stored and returned by their
 * own accessors; no other method here reads them.
 */
package es.zaltaren.maps.internal;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Polygon;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A shape made of rings. Its size is the number of rings; its points are the points of all rings
 * one after the other, and subPath(i) is ring i alone. Rings are read as polygon areas with the
 * even-odd rule, so a ring lying inside another one is a hole. merge computes the intersection
 * of two shapes with JTS; the rings of the result are the outlines of its polygons followed by
 * their holes.
 */
public class ShapeCollector implements ShapePath {

    /**
     * Public and mutable; subPath returns shapes that share these ring objects, so points added
     * through them appear here too.
     */
    public final List<RingBuilder> rings = new ArrayList<>();
    public boolean closed = true;
    /**
     * Holds flat point indexes, the same numbering that vertexAt uses.
     */
    public final Set<Integer> smoothPoints = new HashSet<>();

    public void add(RingBuilder ring) {
        rings.add(ring);
    }

    /**
     * The point goes to the last ring; a shape with no ring gets one.
     */
    @Override
    public void addCoordinate(double latitude, double longitude) {
        // The order is swapped here: longitude becomes x and latitude becomes y.
        addPoint(new Vertex(longitude, latitude));
    }

    @Override
    public void addPoint(Vertex point) {
        if (rings.isEmpty()) {
            rings.add(new RingBuilder());
        }
        // For example, in a shape with two rings the point is appended to the second one.
        rings.get(rings.size() - 1).add(point);
    }

    /**
     * Adds copies of the rings of the given path after the rings of this one.
     */
    @Override
    public void appendPath(ShapePath path) {
        // Reads the other path only through the ShapePath interface, copying its points into new
        // rings, so adding to this shape later never changes the source. The source's closed and
        // smooth flags are not copied.
        for (int i = 0; i < path.getSize(); i++) {
            ShapePath ring = path.subPath(i);
            RingBuilder copy = new RingBuilder();
            for (int j = 0; j < ring.getCount(); j++) {
                copy.add(new Vertex(ring.getLongitudeAt(j), ring.getLatitudeAt(j)));
            }
            rings.add(copy);
        }
    }

    @Override
    public boolean isEmpty() {
        // Counts points, not rings, so a shape holding only empty rings is also empty.
        return getCount() == 0;
    }

    @Override
    public ShapeBounds getBounds() {
        // Infinite starting limits let the first vertex set all four values.
        double minLatitude = Double.POSITIVE_INFINITY;
        double minLongitude = Double.POSITIVE_INFINITY;
        double maxLatitude = Double.NEGATIVE_INFINITY;
        double maxLongitude = Double.NEGATIVE_INFINITY;
        for (RingBuilder ring : rings) {
            for (Vertex vertex : ring.vertices) {
                // x is compared as longitude and y as latitude.
                minLongitude = Math.min(minLongitude, vertex.x);
                maxLongitude = Math.max(maxLongitude, vertex.x);
                minLatitude = Math.min(minLatitude, vertex.y);
                maxLatitude = Math.max(maxLatitude, vertex.y);
            }
        }
        return new ShapeBounds(minLatitude, minLongitude, maxLatitude, maxLongitude);
    }

    /**
     * Ring index alone, as a shape of its own that shares the ring.
     */
    @Override
    public ShapePath subPath(int index) {
        ShapeCollector ring = new ShapeCollector();
        // An index outside 0 to getSize() minus one makes rings.get throw
        // IndexOutOfBoundsException.
        ring.add(rings.get(index));
        return ring;
    }

    @Override
    public int getSize() {
        return rings.size();
    }

    @Override
    public int getCount() {
        // Walks all rings on each call, so the cost grows with the number of rings.
        int count = 0;
        for (RingBuilder ring : rings) {
            count += ring.vertices.size();
        }
        return count;
    }

    @Override
    public double getLongitudeAt(int index) {
        return vertexAt(index).x;
    }

    @Override
    public double getLatitudeAt(int index) {
        return vertexAt(index).y;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    @Override
    public boolean isSmoothAt(int index) {
        return smoothPoints.contains(index);
    }

    @Override
    public void setSmoothAt(int index, boolean smooth) {
        if (smooth) {
            smoothPoints.add(index);
        } else {
            smoothPoints.remove(index);
        }
    }

    /**
     * Returns a new shape, the intersection of this one and the given one; both stay as they are.
     */
    @Override
    public ShapePath merge(ShapePath path) {
        ShapeCollector other;
        // A ShapeCollector is used as it is. Any other implementation is first copied ring by ring
        // through appendPath, so both sides can become geometry.
        if (path instanceof ShapeCollector) {
            other = (ShapeCollector) path;
        } else {
            other = new ShapeCollector();
            other.appendPath(path);
        }
        GeometryFactory factory = new GeometryFactory();
        Geometry common = toGeometry(factory).intersection(other.toGeometry(factory));
        // An empty intersection, including shapes that only touch, gives a shape with no rings.
        return fromGeometry(common);
    }

    public final Vertex vertexAt(int index) {
        // For rings of 4 and 3 points, index 5 skips the first ring (rest becomes 1) and returns
        // the second ring's point 1. Index 7 passes both rings and throws with the message Point 7
        // of 7.
        int rest = index;
        for (RingBuilder ring : rings) {
            if (rest < ring.vertices.size()) {
                return ring.vertices.get(rest);
            }
            rest -= ring.vertices.size();
        }
        throw new IndexOutOfBoundsException("Point " + index + " of " + getCount());
    }

    /**
     * Rings with fewer than three points, or with a coordinate that is not finite, enclose no
     * area and are left out.
     */
    public final Geometry toGeometry(GeometryFactory factory) {
        // An empty polygon starts the fold, so the first ring's symmetric difference is that ring
        // alone.
        Geometry area = factory.createPolygon();
        for (RingBuilder ring : rings) {
            if (!enclosesArea(ring)) {
                continue;
            }
            List<Coordinate> coordinates = new ArrayList<>(ring.vertices.size() + 1);
            for (Vertex vertex : ring.vertices) {
                coordinates.add(new Coordinate(vertex.x, vertex.y));
            }
            // JTS needs the ring closed. The start is appended only when the last point differs
            // from it, so a ring that already repeats its start is not doubled.
            if (!coordinates.get(0).equals2D(coordinates.get(coordinates.size() - 1))) {
                coordinates.add(new Coordinate(coordinates.get(0)));
            }
            LinearRing shell = factory.createLinearRing(coordinates.toArray(new Coordinate[0]));
            // Symmetric difference is what gives the even-odd rule: an inner ring cuts a hole, and
            // the same ring added twice cancels out.
            area = area.symDifference(factory.createPolygon(shell));
        }
        return area;
    }

    public final boolean enclosesArea(RingBuilder ring) {
        // Three corners plus the closing copy give four coordinates, the fewest a JTS linear ring
        // accepts.
        if (ring.vertices.size() < 3) {
            return false;
        }
        for (Vertex vertex : ring.vertices) {
            if (!Double.isFinite(vertex.x) || !Double.isFinite(vertex.y)) {
                return false;
            }
        }
        return true;
    }

    public static ShapeCollector fromGeometry(Geometry geometry) {
        ShapeCollector shape = new ShapeCollector();
        // A single Polygon counts as one geometry and a MultiPolygon or collection as several, so
        // both are walked the same way.
        for (int i = 0; i < geometry.getNumGeometries(); i++) {
            Geometry part = geometry.getGeometryN(i);
            // Points and lines left where shapes only touch are dropped, so only areas are kept.
            if (!(part instanceof Polygon) || part.isEmpty()) {
                continue;
            }
            Polygon polygon = (Polygon) part;
            // The outline comes before its holes, so rereading the result with the even-odd rule
            // gives back the same area.
            shape.add(toRing(polygon.getExteriorRing()));
            for (int j = 0; j < polygon.getNumInteriorRing(); j++) {
                shape.add(toRing(polygon.getInteriorRingN(j)));
            }
        }
        return shape;
    }

    /**
     * JTS repeats the first coordinate at the end of a ring; the copy leaves it out.
     */
    public static RingBuilder toRing(LinearRing ring) {
        RingBuilder builder = new RingBuilder();
        Coordinate[] coordinates = ring.getCoordinates();
        // Stopping one short drops the closing copy; for a triangle, four coordinates become three
        // vertices.
        for (int i = 0; i < coordinates.length - 1; i++) {
            builder.add(new Vertex(coordinates[i].x, coordinates[i].y));
        }
        return builder;
    }
}
