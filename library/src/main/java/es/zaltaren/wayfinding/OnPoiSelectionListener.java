package es.zaltaren.wayfinding;

import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.Poi;

/**
 * Receives poi selection and deselection. Deselection reports only the building, not the poi.
 */
public interface OnPoiSelectionListener {
    /**
     * Called when a poi is selected.
     * @param atFloor The floor where the Poi is located at.
     * @param inBuilding The building that the selected floor belongs to.
     */
    void onPoiSelected(Poi poi, Floor atFloor, Building inBuilding);

    /**
     * Called when the selection is dismissed.
     */
    void onPoiDeselected(Building inBuilding);
}
