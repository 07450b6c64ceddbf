/*
 * Holds one building's map-side state as public fields that BuildingConverter fills and the map
 * views read and change. The selected floor is kept as an index into floors. POI markers and
 * geofences live in containers created together with the object.
 */
package es.zaltaren.maps.internal;

import com.google.android.gms.maps.model.LatLng;

import es.zaltaren.sdk.model.cartography.Building;

import java.util.List;

/**
 * Map-side model of one building, made from a BuildingState by BuildingConverter and read by the
 * map views, the level picker, the search and ModelMapper.
 */
public class Level {

    /**
     * How close the building is shown: HIGHT at zoom above 14, LOW otherwise.
     */
    public enum VisibilityLevel {
        HIGHT,
        LOW
    }

    public int buildingId;
    public Building building;
    public String buildingName;
    public double rotation;
    public LatLng center;
    public List<LatLng> points;
    public boolean wasInside;
    public boolean insideBuilding;
    public double zoomLevelValue;
    public boolean locked;
    /**
     * zoomState and previousZoomState take VisibilityLevel values; isChanged reads neither of
     * them, only insideBuilding and locked.
     */
    public VisibilityLevel zoomState;
    public VisibilityLevel previousZoomState;
    public List<LevelDisplay> floors;
    /**
     * Position in floors of the selected floor, -1 for none.
     */
    public int selectedFloorIndex = -1;
    public boolean pendingCentering;
    public boolean calibrating;
    public boolean centered;
    public boolean wasPositioned;
    /**
     * The building's POI markers, also grouped by floor id then POI id.
     */
    public ItemStore items;
    /**
     * Markers that have only a position. The converter adds to it, so it starts empty.
     */
    public final ItemStore pois = new ItemStore();
    /**
     * The converter adds to it, so it starts empty.
     */
    public final GeofenceHolder geofences = new GeofenceHolder();
    /**
     * Id of the positioned POI, "-1" for none.
     */
    public String poiId = "-1";
    public BuildingPreparer preparer;
    public boolean active;

    public void setActive(boolean active) {
        this.active = active;
    }

    public BuildingPreparer getPreparer() {
        return preparer;
    }

    /**
     * The floor at selectedFloorIndex, or null while none is selected.
     */
    public LevelDisplay selectedFloor() {
        // Guards against null floors and any out-of-range index, so a stale index such as 3 with
        // two floors gives null rather than an exception.
        if (floors == null || selectedFloorIndex < 0 || selectedFloorIndex >= floors.size()) {
            return null;
        }
        return floors.get(selectedFloorIndex);
    }

    /**
     * True when the building's visibility on the map, or its zoom side (locked: zoom 14 was
     * crossed), changed with the last camera update.
     */
    public boolean isChanged() {
        return insideBuilding || locked;
    }
}
