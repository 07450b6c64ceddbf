/*
 * Exposes one switch for the building info view, set through neverShowBuildingInfoView.
 */
package es.zaltaren.maps.internal;

/**
 * Info view actions the library commands reach through MapsFragment.getInfoViewActionsInterface.
 */
public interface InfoViewActionsInterface {

    void neverShowBuildingInfoView(boolean neverShow);
}
