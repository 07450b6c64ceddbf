/*
 * Builds FloorEntry objects from two sources: FloorItem objects, which carry a selection state,
 * and server Floor objects, which do not. The list methods map element by element and keep the
 * input order.
 */
package es.zaltaren.maps.internal;

import es.zaltaren.sdk.model.cartography.Floor;

import java.util.ArrayList;
import java.util.List;

public class FloorItemMapper {
    
    public FloorEntry toFloorItem(FloorItem item) {
        FloorEntry result = new FloorEntry();
        result.floor = item.floor;
        // index becomes floorId, which alone drives FloorEntry equality and hashCode.
        result.floorId = item.index;
        // The fields are renamed on the way: position becomes sortIndex, label becomes name,
        // subtitle becomes code and score becomes scale.
        result.sortIndex = item.position;
        result.name = item.label;
        result.code = item.subtitle;
        result.scale = item.score;
        result.setSelection(toSelectionState(item.getSelection()));
        return result;
    }

    public List<FloorEntry> toFloorItems(List<FloorItem> items) {
        // An empty input gives a new zero-capacity list, while a null input throws
        // NullPointerException on isEmpty.
        if (items.isEmpty()) {
            return new ArrayList<>(0);
        }

        List<FloorEntry> wrappedList = new ArrayList<>(items.size());
        for (FloorItem item : items) {
            wrappedList.add(toFloorItem(item));
        }
        return wrappedList;
    }

    /**
     * A floor from the server: its numeric identifier becomes floorId and its level the
     * sortIndex, so level 0 is the one MarkerState selects first.
     */
    public FloorEntry toFloorItem(Floor floor) {
        FloorEntry result = new FloorEntry();
        result.floor = floor;
        // A non-numeric identifier throws NumberFormatException and aborts the whole
        // toFloorItemsFromFloors call. code, scale and selection are not set for these entries.
        result.floorId = Integer.parseInt(floor.getIdentifier());
        result.sortIndex = floor.getLevel();
        result.name = floor.getName();
        return result;
    }

    public List<FloorEntry> toFloorItemsFromFloors(List<Floor> floors) {
        List<FloorEntry> wrappedList = new ArrayList<>(floors.size());
        for (Floor floor : floors) {
            wrappedList.add(toFloorItem(floor));
        }
        return wrappedList;
    }

    public final FloorEntry.SelectionState toSelectionState(FloorItem.SelectionState selectionState) {
        // A null selectionState throws NullPointerException in the switch. Any constant other than
        // the two below yields null, which toFloorItem passes to setSelection.
        switch (selectionState) {
            case UNSELECTED:
                return FloorEntry.SelectionState.UNSELECTED;
            case SELECTED:
                return FloorEntry.SelectionState.SELECTED;
            default:
                return null;
        }
    }
}
