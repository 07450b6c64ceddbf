package es.zaltaren.wayfinding;

import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Floor;

/**
 * Called whenever the shown floor changes, with the previous floor, the new floor and their
 * building.
 */
public interface OnFloorChangeListener {

    /**
     * Called when a different floor is selected on the ZaltarenMaps library.
     * @param oldFloor: The previously loaded floor.
     * @param newFloor: The current floor.
     * @param inBuilding: The building that this new floor belongs to.
     */
    void onFloorChanged(Floor oldFloor, Floor newFloor, Building inBuilding);
}
