/*
 * Callback for showing that positioning cannot run because a model is lacking.
 */
package es.zaltaren.maps.internal;

public interface PositioningImpossibleListener {

    void showPositioningImpossibleDueToLackOfModel();
}
