/*
 * Implemented by the caller of a marker-state load. onLoaded receives the loaded state and onError
 * receives nothing.
 */
package es.zaltaren.maps.internal;

/**
 * Answer of a load of one building's marker state.
 */
public interface ItemListener {

    void onLoaded(MarkerState item);

    void onError();
}
