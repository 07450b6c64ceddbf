package es.zaltaren.maps.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies each MarkerState field onto a new BuildingState. The only converted values are the
 * outline, which becomes GeoPoints, and the two sizes, which become ZoomLevels; everything else is
 * assigned as is.
 */
public class RouteMapper {

    public SelectableItemMapper styleMapper;

    public RouteMapper() {
        this.styleMapper = new SelectableItemMapper();
    }

    public BuildingState toMapRoute(MarkerState marker) {

        List<GeoPoint> points = new ArrayList<>();
        // Keeps outline order, with x as the first GeoPoint value and y as the second.
        for(Point2D offset: marker.outline){
            points.add(new GeoPoint(offset.x, offset.y));
        }
        BuildingState mapRoute = new BuildingState(marker.title, new GeoPoint(marker.anchor.x, marker.anchor.y), marker.radius, points);
        mapRoute.buildingId = marker.buildingId;

        mapRoute.setWasInside(marker.visible);
        mapRoute.setInsideBuilding(marker.highlighted);
        mapRoute.setZoomLevelValue(marker.opacity);
        mapRoute.setLocked(marker.enabled);
        // toRouteLevel can return null here, and the setter receives that null unchanged.
        mapRoute.setZoomState(toRouteLevel(marker.markerSize));
        mapRoute.setPreviousZoomState(toRouteLevel(marker.labelSize));
        mapRoute.floors = styleMapper.mapItems(marker.items);
        mapRoute.selectedFloorIndex = marker.getSelectedIndex();
        mapRoute.building = marker.building;
        mapRoute.setCalibrating(marker.calibrating);
        mapRoute.setCentered(marker.draggable);
        mapRoute.pendingCentering = marker.expanded;
        mapRoute.floorSelector = marker.style;
        mapRoute.positioning = marker.tooltip;
        mapRoute.events = marker.renderer;
        mapRoute.calibrationRunning = marker.flat;
        mapRoute.calibrationPrepared = marker.calibrationPrepared;
        mapRoute.lastSelectedIndex = marker.priority;

        mapRoute.setPreparer(marker.animator);
        mapRoute.setWasPositioned(marker.isPinned());
        mapRoute.setActive(marker.isActive());

        return mapRoute;
    }

    public List<BuildingState> toMapRoutes(List<MarkerState> markers) {
        // Sized to the input. The output holds one route per marker, in input order.
        List<BuildingState> mapRoute = new ArrayList<>(markers.size());

        for (MarkerState markerState : markers) {
            mapRoute.add(toMapRoute(markerState));
        }

        return mapRoute;
    }

    /**
     * Only LOW and BIG have a matching level; any other Size gives null. A null markerSize throws
     * NullPointerException from the switch.
     */
    public final BuildingState.ZoomLevel toRouteLevel(MarkerState.Size markerSize) {
        switch (markerSize) {
            case LOW:
                return BuildingState.ZoomLevel.LOW;
            case BIG:
                return BuildingState.ZoomLevel.BIG;
            default:
                return null;
        }
    }
}
