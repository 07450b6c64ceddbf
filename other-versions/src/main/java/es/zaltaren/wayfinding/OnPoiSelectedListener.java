/*
 * Callback contract for reacting to a point of interest being selected or deselected.
 */
package es.zaltaren.wayfinding;

import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.Poi;

public interface OnPoiSelectedListener {

    void onPOISelected(Poi poi, Floor floor, Building building);

    /**
     * Deselection reports only the building; no point or floor is passed.
     */
    void onPoiDeselected(Building building);
}
