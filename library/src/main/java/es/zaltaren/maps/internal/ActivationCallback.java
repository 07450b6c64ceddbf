package es.zaltaren.maps.internal;

/**
 * Final step of floor selection: marks a reset pending for the next consumeBackPress(), shows the
 * building, and notifies listeners with onPlaceShown.
 */
public class ActivationCallback implements FloorSelector.SelectionCallback {
    public final BuildingSelectCallback callback;

    public ActivationCallback(BuildingSelectCallback callback) {
        this.callback = callback;
    }

    @Override public void onFloorSelected(BuildingState currentState) {
        callback.presenter.setResetPending(true);
        // String.valueOf shows a null name as the text "null".
        callback.presenter.getView().showInfoInterfaceWithName(String.valueOf(currentState.buildingName));
        callback.presenter.getView().showUserInterface(true);
        callback.presenter.getView().showGoToBuilding();
        callback.presenter.getView().hideButtonInfo();

        for (MapListener listener : callback.presenter.getListeners()) {
            listener.onPlaceShown(currentState);
        }
    }

    @Override public void onError() {

    }
}
