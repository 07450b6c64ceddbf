/*
 * Forwards map POI events to every registered PoiListener: each dispatch method loops over the
 * list in the order listeners were added and passes its arguments to one listener method, without
 * filtering or returning anything.
 */
package es.zaltaren.maps.internal;

import java.util.ArrayList;
import java.util.List;

public class MapEventDispatcher {

    /**
     * A plain ArrayList, so a listener added from inside a dispatch loop can throw
     * ConcurrentModificationException.
     */
    public List<PoiListener> listeners = new ArrayList<>();

    /**
     * No duplicate check, so a listener added twice receives every event twice.
     */
    public void addListener(PoiListener listener) {
        listeners.add(listener);
    }

    public void dispatchItemEvent(int poiId, int floorId, BuildingState building, boolean reselected) {
        for (PoiListener listener : listeners) {
            listener.showPoi(poiId, floorId, building, reselected);
        }
    }

    public void dispatchVisibilityEvent(int buildingId, boolean visible) {
        for (PoiListener listener : listeners) {
            listener.setPoiVisible(buildingId, visible);
        }
    }

    /**
     * Takes no arguments; it only calls lock on each listener.
     */
    public void dispatchReset() {
        for (PoiListener listener : listeners) {
            listener.lock();
        }
    }

    public void dispatchIndexEvent(int buildingId) {
        for (PoiListener listener : listeners) {
            listener.removePoi(buildingId);
        }
    }

    public void dispatchCustomPoiUpdate(int buildingId) {
        for (PoiListener listener : listeners) {
            listener.updateCustomSavedPoi(buildingId);
        }
    }
}
