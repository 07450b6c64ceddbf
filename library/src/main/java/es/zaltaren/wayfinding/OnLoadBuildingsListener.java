package es.zaltaren.wayfinding;

import es.zaltaren.maps.library.ui.moduleInterface.LoadFloorImagesInterface;
import es.zaltaren.sdk.model.cartography.Building;

import java.util.List;

/**
 * Building load callbacks; also inherits the floor image callbacks of LoadFloorImagesInterface.
 */
public interface OnLoadBuildingsListener extends LoadFloorImagesInterface {

    /**
     * Called when a building is loaded on the map.
     */
    void onBuildingLoaded(Building building);

    /**
     * Called when all buildings were loaded on the map.
     */
    void onBuildingsLoaded(List<Building> buildings);
}
