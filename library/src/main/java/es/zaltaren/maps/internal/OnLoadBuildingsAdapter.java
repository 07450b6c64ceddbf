/*
 * Gives onBuildingLoaded and onFloorImageLoaded empty bodies, so subclasses need to implement only
 * whatever else OnLoadBuildingsListener declares.
 */
package es.zaltaren.maps.internal;

import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.wayfinding.OnLoadBuildingsListener;

public abstract class OnLoadBuildingsAdapter implements OnLoadBuildingsListener {

    @Override
    public void onBuildingLoaded(Building building) {

    }

    @Override
    public void onFloorImageLoaded(Building building, Floor floor) {

    }
}
