/*
 * Passes four kinds of building notices to every registered ResultListener, in the order they were
 * registered: floor changes, the list of floors shown, a selected level and a selected saved map
 * point. The list allows duplicates, so a listener added twice is called twice.
 */
package es.zaltaren.maps.internal;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class ListenerDispatcher {
    public List<ResultListener> listeners;

    public ListenerDispatcher() {
        this.listeners = new ArrayList<>();
    }

    public void addListener(ResultListener resultListener) {
        listeners.add(resultListener);
    }

    public void dispatchPositionChange(FloorItem oldPosition, FloorItem newPosition, BuildingState building) {
        for (ResultListener listener : listeners) {
            listener.onPairChanged(oldPosition, newPosition, building);
        }
    }

    /**
     * The optional done listener is handed unchanged to every result listener, so with several
     * listeners it may be completed more than once.
     */
    public void dispatchPositionsList(List<FloorItem> levels, BuildingState currentBuilding, @Nullable DoneListener listener) {
        for (ResultListener resultListener : listeners) {
            resultListener.onItemsShown(levels, currentBuilding, listener);
        }
    }

    public void dispatchDisplay(LevelInfo selected, BuildingState buildingInfo) {
        for (ResultListener listener : listeners) {
            listener.onEventSelected(selected, buildingInfo);
        }
    }

    public void dispatchEvent(SavedMapPoint item, BuildingState buildingInfo) {
        for (ResultListener listener : listeners) {
            listener.onResultSelected(item, buildingInfo);
        }
    }
}
