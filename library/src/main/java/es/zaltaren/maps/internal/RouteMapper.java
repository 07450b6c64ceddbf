/*
 * Converts MarkerState objects into BuildingState objects. toMapRoutes maps a list in order
 * through toMapRoute. toMapRoute builds each BuildingState from the name, center, rotation and
 * points, then copies the remaining fields. Floors go through SelectableItemMapper and the two
 * sizes through toRouteLevel.
 */
package es.zaltaren.maps.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies each MarkerState field onto a new BuildingState. The only converted values are the
 * points, which become GeoPoints, and the two sizes, which become ZoomLevels; everything else is
 * assigned as is.
 */
public class RouteMapper {

    public SelectableItemMapper floorMapper;

    public RouteMapper() {
        // One mapper is made per RouteMapper and reused for every conversion.
        this.floorMapper = new SelectableItemMapper();
    }

    public BuildingState toMapRoute(MarkerState marker) {

        List<GeoPoint> points = new ArrayList<>();
        // Keeps the order of the points, with x as the first GeoPoint value and y as the second.
        for(Point2D offset: marker.points){
            points.add(new GeoPoint(offset.x, offset.y));
        }
        // The center is converted the same way, x first and y second.
        BuildingState mapRoute = new BuildingState(marker.buildingName, new GeoPoint(marker.center.x, marker.center.y), marker.rotation, points);
        mapRoute.buildingId = marker.buildingId;

        mapRoute.setWasInside(marker.wasInside);
        mapRoute.setInsideBuilding(marker.insideBuilding);
        mapRoute.setZoomLevelValue(marker.zoomLevelValue);
        mapRoute.setLocked(marker.locked);
        mapRoute.setZoomState(toRouteLevel(marker.zoomState));
        mapRoute.setPreviousZoomState(toRouteLevel(marker.previousZoomState));
        mapRoute.floors = floorMapper.mapItems(marker.items);
        // The selected index is copied as is, so it must still match the positions in the mapped
        // floors list.
        mapRoute.selectedFloorIndex = marker.getSelectedIndex();
        mapRoute.building = marker.building;
        mapRoute.setCalibrating(marker.calibrating);
        mapRoute.setCentered(marker.centered);
        mapRoute.pendingCentering = marker.pendingCentering;
        // These are assigned directly, so any object among them is shared by the two states rather
        // than copied.
        mapRoute.outdoorPois = marker.outdoorPois;
        mapRoute.poiSelection = marker.poiSelection;
        mapRoute.events = marker.events;
        mapRoute.calibrationRunning = marker.calibrationRunning;
        mapRoute.calibrationPrepared = marker.calibrationPrepared;
        mapRoute.lastSelectedIndex = marker.lastSelectedIndex;

        mapRoute.setPreparer(marker.preparer);
        mapRoute.setWasPositioned(marker.isWasPositioned());
        mapRoute.setActive(marker.isActive());

        return mapRoute;
    }

    public List<BuildingState> toMapRoutes(List<MarkerState> markers) {
        // Sized to the input; an empty list gives an empty list.
        List<BuildingState> mapRoute = new ArrayList<>(markers.size());

        for (MarkerState markerState : markers) {
            mapRoute.add(toMapRoute(markerState));
        }

        return mapRoute;
    }

    /**
     * LOW and BIG map to the ZoomLevel of the same name; any other Size gives null, and a null
     * size throws NullPointerException in the switch.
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
