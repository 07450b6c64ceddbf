package es.zaltaren.maps.internal;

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
