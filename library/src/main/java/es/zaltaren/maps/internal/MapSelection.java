/*
 * Wraps one search result and records in type which constructor built it. The name is taken from
 * the wrapped object: buildingName, getFloorName or getName. Each constructor sets only its own
 * reference, so the other two stay null, and callers should check getType first.
 */
package es.zaltaren.maps.internal;

/**
 * One row of the search results: a building, a POI, the saved custom point, or a free text. Only
 * the getter of its own type returns non-null.
 */
public class MapSelection {

    public enum SelectionType {
        POI,
        BUILDING,
        CUSTOMSAVEDPOI,
        UNDEFINED
    }

    public final SelectionType type;
    public final String name;
    /**
     * building, poi and customPoi are not final and can be reassigned after construction, unlike
     * type and name.
     */
    public Level building;
    public LevelInfo poi;
    public SavedMapPoint customPoi;

    public MapSelection(Level building) {
        this.type = SelectionType.BUILDING;
        this.building = building;
        this.name = building.buildingName;
    }

    public MapSelection(LevelInfo poi) {
        this.type = SelectionType.POI;
        this.poi = poi;
        this.name = poi.getFloorName();
    }

    public MapSelection(SavedMapPoint customPoi) {
        this.type = SelectionType.CUSTOMSAVEDPOI;
        this.customPoi = customPoi;
        this.name = customPoi.getName();
    }

    /**
     * A free text, such as the query typed by the user.
     */
    public MapSelection(String name) {
        this.type = SelectionType.UNDEFINED;
        // An UNDEFINED row carries only its name, so all three object getters return null.
        this.name = name;
    }

    public SelectionType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public Level getBuilding() {
        return building;
    }

    public LevelInfo getPoi() {
        return poi;
    }

    public SavedMapPoint getCustomPoi() {
        return customPoi;
    }
}
