/*
 * Single-method contract for objects their caller can dismiss.
 */
package es.zaltaren.maps.internal;

public interface Dismissible {
    void dismiss();
}
