package es.zaltaren.wayfinding;

import es.zaltaren.sdk.model.cartography.Building;

/**
 * Callbacks for when the map's active building changes or goes away.
 */
public interface OnActiveBuildingListener {

    /**
     * Called when the active building changes on the map.
     */
    void onActiveBuildingChange(Building building);

    /**
     * Called when no building is active.
     */
    void onNoActiveBuilding();

}
