/*
 * Declares a single no-argument refresh method for implementers.
 */
package es.zaltaren.maps.internal;

public interface Refreshable {
    void refresh();
}
