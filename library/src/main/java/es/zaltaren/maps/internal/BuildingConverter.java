/*
 * Turns BuildingState objects into Level models for the map. convert copies scalar fields, passes
 * points and floors to the two held converters, and maps both zoom states through
 * toVisibilityLevel. It then fills markers, outdoor POIs and geofence holders through the three
 * add methods, which write into the Level they receive. convertAll runs convert over a list in
 * order. addPois and addRoutes append to lists already present on the Level, while addFloorMarkers
 * replaces its item store.
 */
package es.zaltaren.maps.internal;

import com.google.android.gms.maps.model.LatLng;

import es.zaltaren.sdk.model.location.Coordinate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BuildingConverter {
    /**
     * Converts the state's outline points into the LatLng list stored on Level.points.
     */
    public final LatLngMapper areaConverter;
    /**
     * Converts floor states into the list stored on Level.floors.
     */
    public final LevelConverter zoneConverter;

    public BuildingConverter() {
        areaConverter = new LatLngMapper();
        zoneConverter = new LevelConverter();
    }

    public Level convert(BuildingState state) {
        Level level = new Level();
        level.buildingId = state.buildingId;
        level.building = state.building;
        level.buildingName = state.buildingName;
        level.rotation = state.rotation;
        // Builds a new LatLng from the center's latitude and longitude fields.
        level.center = new LatLng(state.center.latitude, state.center.longitude);
        level.points = this.areaConverter.toLatLngList(state.getPoints());
        level.wasInside = state.isWasInside();
        level.insideBuilding = state.isInsideBuilding();
        level.zoomLevelValue = state.getZoomLevelValue();
        level.locked = state.isLocked();
        level.previousZoomState = toVisibilityLevel(state.getPreviousZoomState());
        level.zoomState = toVisibilityLevel(state.getZoomState());
        level.floors = this.zoneConverter.toDtoList(state.floors);
        level.selectedFloorIndex = state.selectedFloorIndex;
        level.pendingCentering = state.pendingCentering;
        level.calibrating = state.isCalibrating();
        level.centered = state.isCentered();
        level.wasPositioned = state.isWasPositioned();
        addFloorMarkers(state, level);
        addPois(state, level);
        PlaceItem position = state.getSelectedPoi();
        // A missing selection, or one without a POI, is stored as the id "-1" rather than null.
        level.poiId = (position == null || position.poi == null) ? "-1" : position.poi.getIdentifier();
        addRoutes(state, level);
        level.preparer = state.getPreparer();
        level.setActive(state.isActive());
        return level;
    }

    public List<Level> convertAll(List<BuildingState> states) {
        // The result keeps input order; a null list throws before any conversion.
        List<Level> overlays = new ArrayList<>(states.size());
        Iterator it = states.iterator();
        while (it.hasNext()) {
            overlays.add(convert((BuildingState) it.next()));
        }
        return overlays;
    }

    /**
     * Groups poiSelection POIs by floor id, then POI id. Both identifiers must be decimal integer
     * strings, or parseInt throws NumberFormatException.
     */
    public final void addFloorMarkers(BuildingState building, Level overlay) {
        // A fresh store on each call keeps out markers from an earlier conversion of the same
        // Level.
        overlay.items = new ItemStore();
        HashMap<Integer, HashMap<Integer, PoiMarkerInfo>> poisByFloor = new HashMap<>();
        Iterator it = building.poiSelection.pois.iterator();
        while (it.hasNext()) {
            HashMap<Integer, PoiMarkerInfo> floorPois;
            PlaceItem state = (PlaceItem) it.next();
            PoiMarkerInfo markerInfo = new PoiMarkerInfo();
            markerInfo.id = Integer.parseInt(state.poi.getIdentifier());
            markerInfo.buildingId = building.buildingId;
            markerInfo.floorId = Integer.parseInt(state.poi.getFloorIdentifier());
            markerInfo.poi = state.poi;
            markerInfo.position = new LatLng(state.poi.getCoordinate().getLatitude(), state.poi.getCoordinate().getLongitude());
            // The put after this branch re-registers an existing inner map and registers a new
            // one. Example: POIs (5, floor 2), (7, floor 2), (5, floor 2) leave floor 2 mapped to
            // ids 5 and 7, with the last 5 replacing the first, while addItem still runs three
            // times.
            if (poisByFloor.containsKey(markerInfo.floorId)) {
                floorPois = poisByFloor.get(markerInfo.floorId);
            } else {
                floorPois = new HashMap<>();
            }
            floorPois.put(markerInfo.id, markerInfo);
            poisByFloor.put(markerInfo.floorId, floorPois);
            overlay.items.addItem(markerInfo);
        }
        // The grouped index is set once after the loop, so it covers every POI.
        overlay.items.setItemsByKey(poisByFloor);
    }

    /**
     * Each outdoor POI becomes a marker that carries only its position.
     */
    public final void addPois(BuildingState building, Level overlay) {
        Iterator it = building.outdoorPois.items.iterator();
        while (it.hasNext()) {
            PlaceItem state = (PlaceItem) it.next();
            PoiMarkerInfo marker = new PoiMarkerInfo();
            marker.position = new LatLng(state.poi.getCoordinate().getLatitude(), state.poi.getCoordinate().getLongitude());
            overlay.pois.items.add(marker);
        }
    }

    public final void addRoutes(BuildingState building, Level overlay) {
        Iterator it = building.events.items.iterator();
        while (it.hasNext()) {
            GeofenceEventHolder state = (GeofenceEventHolder) it.next();
            EmptyHolder event = new EmptyHolder();
            Coordinate coordinates = building.toCoordinate(state.event.getTrigger().getCenter().getCartesianCoordinate().getX(), state.event.getTrigger().getCenter().getCartesianCoordinate().getY());
            LatLng latLng = new LatLng(coordinates.getLatitude(), coordinates.getLongitude());
            overlay.geofences.items.add(event);
        }
    }

    /**
     * BIG maps to HIGHT and LOW to LOW; any other constant returns null, and a null argument
     * throws NullPointerException at the switch.
     */
    public final Level.VisibilityLevel toVisibilityLevel(BuildingState.ZoomLevel zoomLevel) {
        Level.VisibilityLevel visibilityLevel = null;
        switch (zoomLevel) {
            case BIG:
                visibilityLevel = Level.VisibilityLevel.HIGHT;
                break;
            case LOW:
                visibilityLevel = Level.VisibilityLevel.LOW;
                break;
        }
        return visibilityLevel;
    }
}
