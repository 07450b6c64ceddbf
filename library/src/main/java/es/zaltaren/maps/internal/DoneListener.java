/*
 * Completion callback whose onDone does nothing unless it is overridden.
 */
package es.zaltaren.maps.internal;

public interface DoneListener {
    default void onDone() {}
}
