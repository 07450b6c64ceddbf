package es.zaltaren.maps.internal;

import java.util.ArrayList;
import java.util.List;

public class SelectableItemMapper {
    /**
     * Fields are renamed in the mapping: floorId to index, sortIndex to position, name to label,
     * code to subtitle and scale to score.
     */
    public FloorItem mapItem(FloorItem2 item) {
        FloorItem floorItem = new FloorItem();
        floorItem.floor = item.floor;
        floorItem.index = item.floorId;
        floorItem.position = item.sortIndex;
        floorItem.label = item.name;
        floorItem.subtitle = item.code;
        floorItem.score = item.scale;
        floorItem.setSelection(mapState(item.getSelection()));
        return floorItem;
    }

    public List<FloorItem> mapItems(List<FloorItem2> items) {
        List<FloorItem> floorItems = new ArrayList<>(items.size());
        for(FloorItem2 item : items) {
            floorItems.add(mapItem(item));
        }
        return floorItems;
    }

    public final FloorItem.SelectionState mapState(FloorItem2.SelectionState selection) {
        FloorItem.SelectionState selectionState = null;
        // A null selection throws NullPointerException from the switch. A constant other than
        // UNSELECTED or SELECTED maps to null.
        switch (selection) {
            case UNSELECTED:
                selectionState = FloorItem.SelectionState.UNSELECTED;
                break;
            case SELECTED:
                selectionState =  FloorItem.SelectionState.SELECTED;
                break;
        }
        return selectionState;
    }
}
