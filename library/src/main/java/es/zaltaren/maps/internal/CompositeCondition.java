/*
 * Groups element lists into one condition that holds only when every list is satisfied. It also
 * exposes the lists read-only as a shape collection. Equality compares the lists in order, element
 * by element.
 */
package es.zaltaren.maps.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class CompositeCondition implements Condition, ShapeCollection {

    public static CompositeCondition of(ElementList... filterList) {
        return new CompositeCondition(filterList);
    }

    public ArrayList<ElementList> filters = new ArrayList<>(1);

    public CompositeCondition() { }

    /**
     * The of factory routes here; lists are added in the given order.
     */
    public CompositeCondition(ElementList... filterList) {
        for (ElementList filter : filterList) {
            filters.add(filter);
        }
    }

    /**
     * Copies the collection's elements into a fresh list, so later adds or removes on the passed
     * collection do not reach this one.
     */
    public CompositeCondition(Collection<ElementList> filterCollection) {
        filters = new ArrayList<>(1);
        filters.addAll(filterCollection);
    }

    /**
     * Read-only view over the live list, so later changes to filters show through it.
     */
    public Collection<ElementList> getShapes() {
        return Collections.unmodifiableList(filters);
    }

    /**
     * An empty composite is satisfied; the loop stops at the first unsatisfied list.
     */
    public boolean isSatisfied() {
        for (ElementList filter : filters) {
            if (!filter.isSatisfied()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        if (!(o instanceof CompositeCondition)) {
            return false;
        }

        CompositeCondition that = (CompositeCondition) o;

        // Both must have the same size and be pairwise equal in order, so [a, b] does not equal
        // [b, a].
        if (that.filters.size() != this.filters.size()) {
            return false;
        }

        for (int i = 0; i < this.filters.size(); i++) {
            if (!this.filters.get(i).equals(that.filters.get(i))) {
                return false;
            }
        }

        return true;
    }

    @Override
    @Deprecated
    public CompositeCondition clone() {
        // Deep copy: each list goes through ElementList's copy constructor.
        ArrayList<ElementList> copy = new ArrayList<>(filters.size());
        for (ElementList filterExpression : filters) {
            copy.add(new ElementList(filterExpression));
        }
        return new CompositeCondition(copy);
    }
}
