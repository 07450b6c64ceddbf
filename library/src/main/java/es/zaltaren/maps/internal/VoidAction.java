/*
 * Action run for its effect, taking no arguments and returning nothing.
 */
package es.zaltaren.maps.internal;

public interface VoidAction {
    void execute();
}
