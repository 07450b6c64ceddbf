/*
 * Copies a Level into a new BuildingState, converting its coordinates, floors, zoom states and POI
 * collection with helper mappers and the two methods below; the remaining fields are copied as
 * they are.
 */
package es.zaltaren.maps.internal;

public class ModelMapper {

    public final GeoPointMapper coordinateMapper = new GeoPointMapper();
    public final ItemMapper floorMapper = new ItemMapper();

    public BuildingState toBuildingState(Level level) {
        BuildingState state = new BuildingState();
        state.buildingName = level.buildingName;
        state.buildingId = level.buildingId;
        state.building = level.building;

        // Points and the center go through GeoPointMapper, and floors through ItemMapper; both
        // mappers are created once per ModelMapper and reused for every call.
        state.points = coordinateMapper.toPoints(level.points);

        state.floors = floorMapper.mapItems(level.floors);

        state.pendingCentering = level.pendingCentering;
        state.rotation = level.rotation;
        state.center = coordinateMapper.toPoint(level.center);
        state.selectedFloorIndex = level.selectedFloorIndex;
        state.setInsideBuilding(level.insideBuilding);
        state.setCentered(level.centered);
        state.setLocked(level.locked);
        state.setCalibrating(level.calibrating);
        state.setWasInside(level.wasInside);
        state.setActive(level.active);
        // Both zoom states pass through toZoomLevel, so a null zoomState or previousZoomState
        // makes the whole mapping throw.
        state.setZoomState(toZoomLevel(level.zoomState));
        state.setPreviousZoomState(toZoomLevel(level.previousZoomState));
        state.setWasPositioned(level.wasPositioned);
        state.setZoomLevelValue(level.zoomLevelValue);
        state.poiSelection = mapPoiList(level.items);
        state.setPreparer(level.getPreparer());
        return state;
    }

    /**
     * Builds a new PoiSelectionManager holding one PlaceItem per entry of items.getAll(), in that
     * order; only the poi reference is carried over, and the other PoiMarkerInfo fields are not.
     */
    public final PoiSelectionManager mapPoiList(ItemStore items) {
        PoiSelectionManager manager = new PoiSelectionManager();
        for (PoiMarkerInfo info : items.getAll()) {
            PlaceItem holder = new PlaceItem();
            holder.poi = info.poi;
            manager.pois.add(holder);
        }
        return manager;
    }

    public final BuildingState.ZoomLevel toZoomLevel(Level.VisibilityLevel visibility) {
        BuildingState.ZoomLevel level = null;
        // A null visibility throws NullPointerException in the switch. Any value other than LOW or
        // HIGHT maps to null, and HIGHT maps to BIG.
        switch (visibility) {
            case LOW:
                level = BuildingState.ZoomLevel.LOW;
                break;
            case HIGHT:
                level = BuildingState.ZoomLevel.BIG;
                break;
        }
        return level;
    }
}
