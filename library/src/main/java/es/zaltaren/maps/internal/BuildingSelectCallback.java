/*
 * Passes a building found by BuildingLookup to the presenter's FloorSelector, wrapping itself in
 * an ActivationCallback so that the final selection step can reach the presenter.
 */
package es.zaltaren.maps.internal;

public class BuildingSelectCallback implements BuildingLookup.BuildingLookupCallback {

    public final BuildingMapPresenter presenter;

    public BuildingSelectCallback(BuildingMapPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Hands the found building to FloorSelector; lookup errors are ignored.
     */
    @Override public void onSuccess(BuildingState building) {
        presenter.getFloorSelector().selectFloor(building, new ActivationCallback(this));
    }

    @Override public void onError() {

    }
}
