/*
 * Holds several lists of integer ids (floor, level, zone, POI, route, marker and selected ids) and
 * a list of Level results. Each list has a plain getter and setter and stays null until set. The
 * on... methods have empty bodies and change no state, so they do nothing unless a subclass
 * overrides them.
 */
package es.zaltaren.maps.internal;

import java.util.List;

public class ResultFilter {

    public List<Integer> floorIds;
    public List<Integer> levelIds;
    public List<Integer> zoneIds;
    public List<Integer> poiIds;
    public List<Integer> routeIds;
    public List<Integer> markerIds;
    public List<Integer> selectedIds;
    public List<Level> results;

    public void onSelectionChanged(List<Integer> ids) {
    }

    public void onVisibilityChanged(boolean visible) {
    }

    public void onLevelsFiltered(List<Level> filter) {
    }

    public void onFloorsFiltered(List<Level> filter) {
    }

    public void onZonesFiltered(List<Level> filter) {
    }

    public void onPoisFiltered(List<Level> filter) {
    }

    public void onIdsFiltered(List<Integer> ids) {
    }

    public void onZoneIndexChanged(int zoneIndex) {
    }

    public void onPoiIndexChanged(int poiIndex) {
    }

    public List<Integer> getFloorIds() {
        return floorIds;
    }

    public void setFloorIds(List<Integer> floorIds) {
        // Setters store the given list reference and getters return it, so callers share one list
        // with this object.
        this.floorIds = floorIds;
    }

    public List<Integer> getLevelIds() {
        return levelIds;
    }

    public void setLevelIds(List<Integer> levelIds) {
        this.levelIds = levelIds;
    }

    public List<Integer> getZoneIds() {
        return zoneIds;
    }

    public void setZoneIds(List<Integer> zoneIds) {
        this.zoneIds = zoneIds;
    }

    public List<Integer> getPoiIds() {
        return poiIds;
    }

    public void setPoiIds(List<Integer> poiIds) {
        this.poiIds = poiIds;
    }

    public List<Integer> getRouteIds() {
        return routeIds;
    }

    public void setRouteIds(List<Integer> routeIds) {
        this.routeIds = routeIds;
    }

    public List<Integer> getMarkerIds() {
        return markerIds;
    }

    public void setMarkerIds(List<Integer> markerIds) {
        this.markerIds = markerIds;
    }

    public List<Integer> getSelectedIds() {
        return selectedIds;
    }

    public void setSelectedIds(List<Integer> selectedIds) {
        this.selectedIds = selectedIds;
    }

    public List<Level> getResults() {
        return results;
    }

    public void setResults(List<Level> results) {
        this.results = results;
    }
}
