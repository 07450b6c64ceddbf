/*
 * Copies a BuildingState into a new MarkerState field by field, and toMarkerStates does this once
 * per building. Geo points become Point2D values with latitude first and longitude second. Floors
 * go through FloorItemMapper, and zoom levels are translated by toSize. outdoorPois, poiSelection
 * and events are assigned as the same object references, so the state and the building share them.
 */
package es.zaltaren.maps.internal;

import java.util.ArrayList;
import java.util.List;

public class MarkerStateMapper {

    /**
     * Created once per mapper and reused for every building's floors.
     */
    public final FloorItemMapper itemMapper = new FloorItemMapper();

    /**
     * building.center must be non-null. The building's points become Point2D points, in the same
     * order.
     */
    public MarkerState toMarkerState(BuildingState building) {
        MarkerState state = new MarkerState();
        List<Point2D> points;
        points = new ArrayList<>();
        for (GeoPoint point : building.getPoints()) {
            points.add(new Point2D(point.latitude, point.longitude));
        }
        state.buildingId = building.buildingId;
        state.buildingName = building.buildingName;
        state.rotation = building.rotation;
        // center is copied into a new Point2D, unlike the shared references assigned further down.
        state.center = new Point2D(building.center.latitude, building.center.longitude);
        state.points = points;
        state.wasInside = building.isWasInside();
        state.insideBuilding = building.isInsideBuilding();
        state.zoomLevelValue = building.getZoomLevelValue();
        state.locked = building.isLocked();
        // toSize is called for both zoom values, so a null from either getter throws before the
        // remaining fields are copied.
        state.zoomState = toSize(building.getZoomState());
        state.previousZoomState = toSize(building.getPreviousZoomState());
        // The items are assigned directly, not through setItems, so building.selectedFloorIndex is
        // kept rather than recomputed.
        state.items = itemMapper.toFloorItems(building.floors);
        state.setSelectedIndex(building.selectedFloorIndex);
        state.building = building.building;
        state.calibrating = building.isCalibrating();
        state.centered = building.isCentered();
        state.pendingCentering = building.pendingCentering;
        state.outdoorPois = building.outdoorPois;
        state.poiSelection = building.poiSelection;
        state.events = building.events;
        state.calibrationRunning = building.calibrationRunning;
        state.calibrationPrepared = building.calibrationPrepared;
        state.lastSelectedIndex = building.lastSelectedIndex;
        state.preparer = building.getPreparer();
        state.setWasPositioned(building.isWasPositioned());
        state.setActive(building.isActive());
        return state;
    }

    public List<MarkerState> toMarkerStates(List<BuildingState> buildings) {
        // The output keeps the input's order and length. An empty list gives an empty result.
        List<MarkerState> states = new ArrayList<>(buildings.size());
        for (BuildingState building : buildings) {
            states.add(toMarkerState(building));
        }
        return states;
    }

    /**
     * A null zoomLevel throws NullPointerException from the switch. Any value other than LOW or BIG
     * maps to null.
     */
    public final MarkerState.Size toSize(BuildingState.ZoomLevel zoomLevel) {
        MarkerState.Size size = null;
        switch (zoomLevel) {
            case LOW:
                size = MarkerState.Size.LOW;
                break;
            case BIG:
                size = MarkerState.Size.BIG;
                break;
        }
        return size;
    }

}
