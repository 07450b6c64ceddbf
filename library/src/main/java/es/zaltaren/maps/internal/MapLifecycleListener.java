/*
 * Three callbacks that the map presenter fans out when the map starts, pauses and is destroyed.
 */
package es.zaltaren.maps.internal;

/**
 * Lifecycle callbacks forwarded from the hosting component.
 */
public interface MapLifecycleListener {

    void onMapStarted();

    void onMapDestroyed();

    void onMapPaused();
}
