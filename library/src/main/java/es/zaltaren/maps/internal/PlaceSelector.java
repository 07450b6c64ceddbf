package es.zaltaren.maps.internal;

public class PlaceSelector {

    public CurrentBuildingProvider<BuildingState> source;

    public PlaceSelector(CurrentBuildingProvider<BuildingState> source) {
        this.source = source;
    }

    /**
     * position is not read. Only a navigating building is edited: its destination point is
     * cleared and it is set current again.
     */
    public void selectPlace(int position, SelectCallback callback) {
        if (source == null) {
            callback.onError();
        } else {
            BuildingState current = source.getCurrent();
            if (current == null) {
                callback.onError();
            } else {
                if (current.isNavigating()) {
                    current.poiSelection.clearBuilding();
                    source.setCurrent(current);
                    callback.onSelected();
                } else {
                    callback.onNotEditable();
                }
            }
        }
    }

    public interface SelectCallback {
        void onSelected();
        void onNotEditable();
        void onError();
    }
}
