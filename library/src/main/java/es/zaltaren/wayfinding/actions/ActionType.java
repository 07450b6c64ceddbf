/*
 * Keys for the pending callbacks of floor selection and POI centering.
 */
package es.zaltaren.wayfinding.actions;

/**
 * The actions whose callbacks are kept until the map reports them done.
 */
public enum ActionType {
    ACTION_SELECT_FLOOR,
    ACTION_CENTER_POI
}
