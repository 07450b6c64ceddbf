package es.zaltaren.maps.internal;

import java.util.ArrayList;
import java.util.List;

public class MarkerStateMapper {

    public final FloorItemMapper itemMapper = new FloorItemMapper();

    /**
     * building.center must be non-null. The building's points become the outline, in the same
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
        state.title = building.buildingName;
        state.radius = building.radius;
        GeoPoint anchor = building.center;
        state.anchor = new Point2D(anchor.latitude, anchor.longitude);
        state.outline = points;
        state.visible = building.isWasInside();
        state.highlighted = building.isInsideBuilding();
        state.opacity = building.getZoomLevelValue();
        state.enabled = building.isLocked();
        state.markerSize = toSize(building.getZoomState());
        state.labelSize = toSize(building.getPreviousZoomState());
        // The items are assigned directly, not through setItems, so building.selectedFloorIndex is
        // kept rather than recomputed.
        state.items = itemMapper.toFloorItems(building.floors);
        state.setSelectedIndex(building.selectedFloorIndex);
        state.building = building.building;
        state.calibrating = building.isCalibrating();
        state.draggable = building.isCentered();
        state.expanded = building.pendingCentering;
        state.style = building.floorSelector;
        state.tooltip = building.positioning;
        state.renderer = building.events;
        state.flat = building.calibrationRunning;
        state.calibrationPrepared = building.calibrationPrepared;
        state.priority = building.lastSelectedIndex;
        state.animator = building.getPreparer();
        state.setPinned(building.isWasPositioned());
        state.setActive(building.isActive());
        return state;
    }

    public List<MarkerState> toMarkerStates(List<BuildingState> buildings) {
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
