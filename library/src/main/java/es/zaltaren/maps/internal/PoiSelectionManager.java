package es.zaltaren.maps.internal;

import androidx.annotation.Nullable;

import es.zaltaren.sdk.model.cartography.Poi;
import es.zaltaren.sdk.model.cartography.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages POI selection state and operations.
 * Encapsulates all logic related to POI selection, including POI collection management,
 * selection state, and POI-related queries.
 */
public class PoiSelectionManager {
    public PointData building;

    public List<PlaceItem> pois = new ArrayList<>();
    /**
     * -1 means nothing selected, 100000 (POI_ID_USER_POSITION) means the user's position, any
     * other value is an index into pois.
     */
    public int selectedIndex = -1;
    public SavedMapPoint customPoi;

    /**
     * Index value that stands for the user's position instead of a POI of the list.
     */
    private static final int POI_ID_USER_POSITION = 100000;

    /**
     * Attempts to select a POI by its ID.
     */
    public boolean selectPoi(int poiId, int categoryId) {
        // Find the index of the POI with the given ID, or -1 if not found

        int index = findIndexById(poiId);

        // Attempt to update the select index if the index is valid
        if (isValidIndex(index)) {
            // selectedIndex stores the list index, not the POI id; categoryId is not used.
            selectedIndex = index;
            return true;
        }

        // If the index isn't valid return false
        return false;
    }

    /**
     * Clears the current POI selection by resetting the selected index to -1.
     */
    public boolean clearSelection() {
        selectedIndex = -1;
        // Always returns true.
        return true;
    }

    /**
     * Gets the currently selected POI, or a holder with an empty POI if there is none.
     */
    public PlaceItem getSelectedPoi() {
        // The user position has no entry in pois, so it gets the empty holder just like no
        // selection.
        if (selectedIndex != POI_ID_USER_POSITION && isValidIndex(selectedIndex)) {
            return pois.get(selectedIndex);
        }

        PlaceItem selectedPoi = new PlaceItem();

        Poi emptyPoi = new Poi.Builder(Point.EMPTY_INDOOR).build();

        selectedPoi.poi = emptyPoi;

        return selectedPoi;
    }

    public void setCustomPoi(SavedMapPoint customPoi) {
        this.customPoi = customPoi;
    }

    /**
     * Gets the current custom POI, if any.
     * Only returns the custom POI if the user position is currently selected.
     */
    public SavedMapPoint getCustomPoi() {
        // customPoi is kept across selection changes but only exposed while the user position is
        // selected.
        if (selectedIndex == POI_ID_USER_POSITION) {
            return customPoi;
        }
        return null;
    }

    /**
     * Sets the current building information.
     */
    public void setBuilding(PointData building) {
        this.building = building;
    }

    /**
     * Clears building information.
     */
    public void clearBuilding() {
        this.building = null;
    }

    /**
     * Checks if a building is currently selected.
     */
    public boolean hasBuilding() {
        return building != null;
    }

    /**
     * Gets the current building information.
     */
    public PointData getBuilding() {
        return building;
    }


    public List<PlaceItem> getPois() {
        return pois;
    }


    /**
     * Find a POI by its identifier.
     */
    @Nullable
    public PlaceItem findPoiByIdentifier(String identifier) {
        List<PlaceItem> allPois = getPois();
        for (PlaceItem holder : allPois) {
            // First match wins; each holder's poi must be non-null.
            if (holder.poi.getIdentifier().equals(identifier)) {
                return holder;
            }
        }
        return null;
    }

    // Helper methods
    public final boolean isValidIndex(int index) {

        if (index == POI_ID_USER_POSITION) {
            return true;
        }

        // Checked against the current size, so an index stored earlier becomes invalid if pois
        // shrinks.
        return index >= 0 && index < pois.size();
    }

    public final int findIndexById(int id) {
        // Stays -1 when no POI matches the id.
        int index = -1;
        for (int i = 0; i < pois.size(); i++) {
            if (pois.get(i).matchesId(id)) {
                index = i;
                break;
            }
        }

        // Id 100000 always maps to the user position, overriding any POI in the list that matches
        // that id.
        if (POI_ID_USER_POSITION == id) {
            index = POI_ID_USER_POSITION;
        }

        return index;
    }

}
