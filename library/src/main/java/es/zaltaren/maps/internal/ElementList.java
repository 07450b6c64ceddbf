package es.zaltaren.maps.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Ordered collection of points.
 */
public class ElementList extends PointCollection {

    public static ElementList of(Point2D... points) {
        return new ElementList(points);
    }

    public ElementList() {
        super();
    }

    public ElementList(Point2D... points) {
        super(points);
    }

    public ElementList(Collection<? extends Point2D> points) {
        super(points);
    }

    public ElementList(PointCollection clone) {
        super(clone.points);
    }

    /**
     * Indica si este elemento es igual a otro.
     *
     * @param obj El otro elemento.
     * @return cierto si son iguales.
     */
    @Override
    public boolean equals(Object obj) {
        // Lists are equal only when they have the same size and each point at the same index is
        // equal, so order matters.
        if (!(obj instanceof ElementList)) {
            return false;
        }

        ElementList other = (ElementList) obj;
        if (points.size() != other.points.size()) {
            return false;
        }

        for (int i = 0; i < points.size(); i++) {
            if (!points.get(i).equals(other.points.get(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Clonar el elemento.
     *
     * @return Clon del elemento.
     */
    @Override
    @Deprecated
    public ElementList clone() {
        // Shallow copy: the new list is separate, but it holds the same Point2D objects.
        List<Point2D> ret = new ArrayList<>(points.size());
        for (Point2D point : this.points) {
            ret.add(point);
        }
        return new ElementList(ret);
    }
}
