/*
 * Extends Condition with access to a collection of shape element lists.
 */
package es.zaltaren.maps.internal;

import java.util.Collection;

public interface ShapeCollection extends Condition {
    Collection<? extends ElementList> getShapes();
}
