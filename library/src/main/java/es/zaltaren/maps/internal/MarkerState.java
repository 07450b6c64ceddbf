/*
 * Holds one building's marker state as mutable public fields: the floor list with its selected
 * index, the zoom sizes, and the positioning and calibration flags, plus holders for selections,
 * POIs and preparation. setItems replaces the floor list and picks the selected floor through
 * findSelectedIndex. The other setters store values without checks.
 */
package es.zaltaren.maps.internal;

import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.Geofence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holder for marker state.
 */
public class MarkerState {
    public enum Size {
        LOW, BIG
    }
    public SelectionHolder events = new SelectionHolder();
    public BuildingPreparer preparer = new BuildingPreparer();
    public PoiSelectionManager poiSelection = new PoiSelectionManager();
    public ItemHolder outdoorPois = new ItemHolder();
    public Building building;
    public boolean active = true;
    public List<FloorEntry> items = new ArrayList<>();
    /**
     * -1 means no floor is selected. setSelectedIndex stores any value unchecked, so readers
     * cannot assume it is a valid index into items.
     */
    public int selectedIndex = -1;
    public int lastSelectedIndex = -1;
    public boolean wasPositioned = false;
    public boolean insideBuilding = false;
    public boolean wasInside = false;
    public boolean locked = true;
    public boolean calibrating = false;
    public boolean centered = false;
    public boolean pendingCentering = false;
    public boolean calibrationRunning = false;
    public boolean calibrationPrepared = false;
    public double zoomLevelValue = 0.0;
    @Deprecated
    public int buildingId;
    @Deprecated
    public double rotation;
    @Deprecated
    public Point2D center;
    @Deprecated
    public List<Point2D> points;
    @Deprecated
    public String buildingName;
    public Map<Floor, List<Geofence>> geofencesByFloor = new HashMap<>();
    /**
     * Both zoom sizes start at LOW until a caller or the mapper sets them.
     */
    public Size zoomState = Size.LOW;
    public Size previousZoomState = Size.LOW;

    /**
     * Recomputes the selection from the new items and replaces any index set earlier. The chosen
     * item is marked SELECTED.
     */
    public void setItems(List<FloorEntry> items) {
        this.items = items;
        selectedIndex = findSelectedIndex();
        // findSelectedIndex returns either -1 or an index below the size, so the mark is skipped
        // only for an empty list.
        if (selectedIndex != -1 && selectedIndex < this.items.size()) {
            // Only the chosen entry is changed here. Other entries keep whatever selection state
            // they already had.
            items.get(selectedIndex).setSelection(FloorEntry.SelectionState.SELECTED);
        }
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public boolean isWasPositioned() {
        return wasPositioned;
    }

    public void setWasPositioned(boolean wasPositioned) {
        this.wasPositioned = wasPositioned;
    }

    /**
     * Returns the first item whose sortIndex is 0. Otherwise it returns the last index, for
     * example 2 for three items, or -1 when the list is empty.
     */
    public final int findSelectedIndex() {
        if (this.items.isEmpty()) {
            return -1;
        }
        int index = -1;
        for (FloorEntry item : items) {
            index++;
            // Example: sortIndex values 3, 0, 1 stop the loop at index 1.
            if (item.sortIndex == 0) {
                return index;
            }
        }
        // The empty list already returned above, so after a full pass index is at the last
        // position and never -1.
        return index > -1 ? index : 0;
    }
}
