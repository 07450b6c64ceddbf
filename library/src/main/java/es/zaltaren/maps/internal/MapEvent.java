/*
 * Gathers building, floor, POI, navigation, geofence and load-error events in one interface with
 * empty defaults. A caller can send any event to any MapEvent without knowing which ones it
 * handles.
 */
package es.zaltaren.maps.internal;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * Map events of the building, POI, navigation and geofence kinds, and the map's busy state. Every
 * event is a no-op unless overridden, so a listener handles only the ones it needs.
 */
public interface MapEvent {

    /**
     * Not busy unless an implementation says otherwise.
     */
    default boolean isBusy() {
        return false;
    }

    default void onFloorChanged(FloorItem previousFloor, FloorItem currentFloor, BuildingState building) {}

    /**
     * listener may be null. The default body never calls it, so an implementation that reports
     * completion must call it itself and check it for null first.
     */
    default void onBuildingLoaded(List<FloorItem> floors, BuildingState building, @Nullable DoneListener listener) {}

    default void focusBuilding(BuildingState building) {}

    default void releaseBuilding() {}

    /**
     * The default drops poiId, floorIndex, building and animate alike, so selecting a POI has no
     * effect unless the method is overridden.
     */
    default void onPoiSelected(int poiId, int floorIndex, BuildingState building, boolean animate) {}

    default void onPoiDeselected(int poiId, boolean animate) {}

    default void onPoiSelectionCleared() {}

    default void onCustomPoiSelected(SavedMapPoint poi, BuildingState building) {}

    default void onEventSelected(LevelInfo event) {}

    default void onNavigationStarted() {}

    default void onNavigationResumed() {}

    default void onUserOutsideRoute() {}

    default void onDestinationReached() {}

    default void onGeofenceEventSelected(GeofenceEventHolder event) {}

    default void onGeofenceEventDeselected(GeofenceEventHolder event) {}

    default void onGeofenceEventsCleared() {}

    default void onIndoorMapLoadError() {}

    default void onEventScheduleLoadError() {}
}
