/*
 * Abstract shape that keeps its Point2D values in its own ArrayList and, as a Condition, is
 * satisfied only when it holds no points. Constructors copy into a new list, so later changes to
 * the source array or collection do not affect it. getItems returns the internal list itself.
 */
package es.zaltaren.maps.internal;

import java.util.ArrayList;
import java.util.Collection;

public abstract class PointCollection extends BaseShape implements Condition {

    @Override
    public boolean isSatisfied() {
        return points.size()==0?true:false;
    }

    @Override
    public Collection<Point2D> getItems() {
        return points;
    }

    public ArrayList<Point2D> points;

    public PointCollection() {
        this.points = new ArrayList<Point2D>();
    }

    public PointCollection(Point2D... points) {
        this.points = new ArrayList<Point2D>(points.length);
        for (Point2D point : points) {
            this.points.add(point);
        }
    }

    public PointCollection(Collection<? extends Point2D> points) {
        this.points = new ArrayList<Point2D>(points.size());
        this.points.addAll(points);
    }
}
