/*
 * Callback run when one floor's image for a building has finished loading.
 */
package es.zaltaren.maps.library.ui.moduleInterface;

import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Floor;

public interface LoadFloorImagesInterface {
    void onFloorImageLoaded(Building building, Floor floor);
}
