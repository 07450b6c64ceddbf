package es.zaltaren.maps.internal;

/**
 * The name BuildingMapPresenter implements for InfoViewActionsInterface. It adds nothing, so the
 * presenter is the instance that getInfoViewActionsInterface hands out.
 */
public interface BuildingInfoListener extends InfoViewActionsInterface {
}
