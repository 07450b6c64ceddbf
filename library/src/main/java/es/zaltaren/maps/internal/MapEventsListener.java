/*
 * An implementation overrides only the selections, touches and pause it needs; the other methods
 * stay empty.
 */
package es.zaltaren.maps.internal;

/**
 * Selections made outside the map (the search presenter passes on the building, POI or saved
 * point chosen in the search), map touches and the map screen's pause. Every event is a no-op
 * unless overridden.
 */
public interface MapEventsListener {

    default void onMapClicked() {}

    default void onMapInteraction() {}

    default void onBuildingSelected(Level building) {}

    default void onPoiSelected(LevelInfo poi) {}

    default void onCustomPoiSelected(SavedMapPoint poi) {}

    default void onMapScreenPaused() {}
}
