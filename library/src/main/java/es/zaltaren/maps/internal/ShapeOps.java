/*
 * Converts shape collections of point rings into path builders and back. Each ring becomes a
 * RingBuilder of Vertex objects gathered in a ShapeCollector; intersection combines two such paths
 * with merge and build turns the result back into a shape collection. Points travel as x and y on
 * the way in and come back as Point2D with longitude as x and latitude as y.
 */
package es.zaltaren.maps.internal;

final public class ShapeOps {
    /**
     * Converts both collections to path builders, intersects them, and converts the common part
     * back (no rings when they do not overlap).
     */
    final static public ShapeCollection intersection(ShapeCollection a,
                                                     ShapeCollection b) {
        ShapePath pathA = toBuilder(a);
        ShapePath pathB = toBuilder(b);
        ShapePath builder = pathA.merge(pathB);
        return build(builder);
    }

    final static public ShapePath toBuilder(ShapeCollection shape) {
        ShapeCollector shapeCollector = new ShapeCollector();
        for(ElementList ring : shape.getShapes()) {
            RingBuilder ringBuilder = toRingBuilder(ring);
            shapeCollector.add(ringBuilder);
        }
        return shapeCollector;
    }

    final static public RingBuilder toRingBuilder(ElementList ring) {
        RingBuilder ringBuilder = new RingBuilder();
        for(Point2D point : ring.getItems()) {
            Vertex vertex = new Vertex(point.getX(), point.getY());
            ringBuilder.add(vertex);
        }
        return ringBuilder;
    }

    final static public ShapeCollection build(ShapePath builder) {
        // Exactly one ring yields ItemList.of its points; any other count, zero included, yields
        // CompositeCondition.of one ElementList per ring.
        int numberOfRings = builder.getSize();
        if (numberOfRings == 1) {
            return ItemList.of(toPoints(builder.subPath(0)));
        } else {
            ElementList[] rings = new ElementList[numberOfRings];
            for (int i = 0; i < numberOfRings; i++) {
                rings[i] = buildRing(builder.subPath(i));
            }
            return CompositeCondition.of(rings);
        }
    }

    final static public ElementList buildRing(ShapePath path) {
        return ElementList.of(toPoints(path));
    }

    /**
     * Reads each vertex of the path in index order.
     */
    final static public Point2D[] toPoints(ShapePath path) {
        int n = path.getCount();
        Point2D[] points = new Point2D[n];
        for(int i = 0; i < n; ++i) {
            double longitude = path.getLongitudeAt(i);
            double latitude = path.getLatitudeAt(i);
            points[i] = new Point2D(longitude, latitude);
        }
        return points;
    }
}
