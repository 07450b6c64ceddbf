/*
 * Subclasses made of points override getItems. isSatisfied is derived from it, so a shape that
 * keeps the default empty list always counts as satisfied.
 */
package es.zaltaren.maps.internal;

import java.util.Collection;
import java.util.Collections;

/**
 * Base of the 2D shapes. A shape that is not made of points, such as a circle, has no items.
 */
public abstract class BaseShape {

    /**
     * The points of the shape, in order.
     */
    public Collection<Point2D> getItems() {
        return Collections.emptyList();
    }

    /**
     * True when the shape has no points.
     */
    public boolean isSatisfied() {
        return getItems().isEmpty();
    }
}
