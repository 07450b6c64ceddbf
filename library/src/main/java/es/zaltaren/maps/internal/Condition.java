/*
 * Declares a single check, isSatisfied, reporting whether a condition holds.
 */
package es.zaltaren.maps.internal;

public interface Condition {
    public boolean isSatisfied();
}
