package es.zaltaren.maps.internal;

import java.util.ArrayList;
import java.util.List;

public class MapEventDispatcher {

    public List<PoiListener> listeners = new ArrayList<>();

    /**
     * No duplicate check, so a listener added twice receives every event twice.
     */
    public void addListener(PoiListener listener) {
        listeners.add(listener);
    }

    public void dispatchItemEvent(int row, int itemIndex, BuildingState environment, boolean hideMapler) {
        for (PoiListener listener : listeners) {
            listener.showPoi(row, itemIndex, environment, hideMapler);
        }
    }

    public void dispatchVisibilityEvent(int itemIndex, boolean visible) {
        for (PoiListener listener : listeners) {
            listener.setPoiVisible(itemIndex, visible);
        }
    }

    public void dispatchReset() {
        for (PoiListener listener : listeners) {
            listener.lock();
        }
    }

    public void dispatchIndexEvent(int itemIndex) {
        for (PoiListener listener : listeners) {
            listener.removePoi(itemIndex);
        }
    }

    public void dispatchCustomPoiUpdate(int position) {
        for (PoiListener listener : listeners) {
            listener.updateCustomSavedPoi(position);
        }
    }
}
