/*
 * Mutable holder for map display settings: a selected position, a level, lists of building states
 * and of integer ids, and visibility, scale and tier. Every field has a plain getter and setter
 * that store and return the given value as is, with no checks or copies, so callers share the list
 * objects they pass in.
 */
package es.zaltaren.maps.internal;

import java.util.Collections;
import java.util.List;

public class MapSettings {
    /**
     * Index of the selected item, -1 when none.
     */
    public int position = -1;
    /**
     * The level and tier fields start at 0, visible starts at false and scale at 0.0f. No setter
     * checks ranges, so any int or float, including negatives, is stored.
     */
    public int level;
    /**
     * This starts as an immutable empty list, so callers can iterate items before any setItems
     * call. Adding to it before it is replaced throws UnsupportedOperationException.
     */
    public List<BuildingState> items = Collections.emptyList();
    /**
     * Unlike items, this and every other list field start as null until their setter is called.
     */
    public List<BuildingState> floors;
    public List<BuildingState> labels;
    public List<BuildingState> markers;
    public List<BuildingState> polygons;
    public List<Integer> pathIds;
    public List<Integer> areaIds;
    public List<Integer> zoneIds;
    public List<Integer> beaconIds;
    public List<Integer> sensorIds;
    public List<Integer> markerIds;
    public List<Integer> lineIds;
    public List<Integer> stopIds;
    public List<Integer> poiIds;
    public boolean visible;
    public float scale;
    public int tier;

    public int getPosition() {
        return position;
    }

    /**
     * Any value is accepted and nothing keeps it within the size of items, so -1 or an
     * out-of-range index is stored as given.
     */
    public void setPosition(int newPosition) {
        position = newPosition;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int newLevel) {
        level = newLevel;
    }

    public List<BuildingState> getItems() {
        return items;
    }

    /**
     * Passing null replaces the empty default with null, after which getItems returns null.
     */
    public void setItems(List<BuildingState> newItems) {
        items = newItems;
    }

    public List<BuildingState> getFloors() {
        return floors;
    }

    public void setFloors(List<BuildingState> newFloors) {
        floors = newFloors;
    }

    public List<BuildingState> getLabels() {
        return labels;
    }

    public void setLabels(List<BuildingState> newLabels) {
        labels = newLabels;
    }

    public List<BuildingState> getMarkers() {
        return markers;
    }

    public void setMarkers(List<BuildingState> newMarkers) {
        markers = newMarkers;
    }

    public List<BuildingState> getPolygons() {
        return polygons;
    }

    public void setPolygons(List<BuildingState> newPolygons) {
        polygons = newPolygons;
    }

    public List<Integer> getPathIds() {
        return pathIds;
    }

    public void setPathIds(List<Integer> newPathIds) {
        this.pathIds = newPathIds;
    }

    public List<Integer> getAreaIds() {
        return areaIds;
    }

    public void setAreaIds(List<Integer> newAreaIds) {
        areaIds = newAreaIds;
    }

    public List<Integer> getZoneIds() {
        return zoneIds;
    }

    public void setZoneIds(List<Integer> newZoneIds) {
        zoneIds = newZoneIds;
    }

    public List<Integer> getBeaconIds() {
        return beaconIds;
    }

    public void setBeaconIds(List<Integer> newBeaconIds) {
        beaconIds = newBeaconIds;
    }

    public List<Integer> getSensorIds() {
        return sensorIds;
    }

    public void setSensorIds(List<Integer> newSensorIds) {
        sensorIds = newSensorIds;
    }

    public List<Integer> getMarkerIds() {
        return markerIds;
    }

    public void setMarkerIds(List<Integer> newMarkerIds) {
        markerIds = newMarkerIds;
    }

    public List<Integer> getLineIds() {
        return lineIds;
    }

    public void setLineIds(List<Integer> newLineIds) {
        lineIds = newLineIds;
    }

    public List<Integer> getStopIds() {
        return stopIds;
    }

    public void setStopIds(List<Integer> newStopIds) {
        stopIds = newStopIds;
    }

    public List<Integer> getPoiIds() {
        return poiIds;
    }

    public void setPoiIds(List<Integer> newPoiIds) {
        poiIds = newPoiIds;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public int getTier() {
        return tier;
    }

    public void setTier(int tier) {
        this.tier = tier;
    }
}
