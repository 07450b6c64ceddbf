package es.zaltaren.maps.internal;

import es.zaltaren.sdk.model.cartography.Floor;

import java.util.ArrayList;
import java.util.List;

public class FloorItemMapper {
    
    public FloorItem2 toFloorItem(FloorItem item) {
        FloorItem2 result = new FloorItem2();
        result.floor = item.floor;
        // index becomes floorId, which alone drives FloorItem2 equality and hashCode.
        result.floorId = item.index;
        result.sortIndex = item.position;
        result.name = item.label;
        result.code = item.subtitle;
        result.scale = item.score;
        result.setSelection(toSelectionState(item.getSelection()));
        return result;
    }

    public List<FloorItem2> toFloorItems(List<FloorItem> items) {
        if (items.isEmpty()) {
            return new ArrayList<>(0);
        }

        List<FloorItem2> wrappedList = new ArrayList<>(items.size());
        for (FloorItem item : items) {
            wrappedList.add(toFloorItem(item));
        }
        return wrappedList;
    }

    /**
     * A floor from the server: its numeric identifier becomes floorId and its level the
     * sortIndex, so level 0 is the one MarkerState selects first.
     */
    public FloorItem2 toFloorItem(Floor floor) {
        FloorItem2 result = new FloorItem2();
        result.floor = floor;
        result.floorId = Integer.parseInt(floor.getIdentifier());
        result.sortIndex = floor.getLevel();
        result.name = floor.getName();
        return result;
    }

    public List<FloorItem2> toFloorItemsFromFloors(List<Floor> floors) {
        List<FloorItem2> wrappedList = new ArrayList<>(floors.size());
        for (Floor floor : floors) {
            wrappedList.add(toFloorItem(floor));
        }
        return wrappedList;
    }

    /**
     * A null state throws NullPointerException at the switch.
     */
    public final FloorItem2.SelectionState toSelectionState(FloorItem.SelectionState selectionState) {
        switch (selectionState) {
            case UNSELECTED:
                return FloorItem2.SelectionState.UNSELECTED;
            case SELECTED:
                return FloorItem2.SelectionState.SELECTED;
            default:
                return null;
        }
    }
}
