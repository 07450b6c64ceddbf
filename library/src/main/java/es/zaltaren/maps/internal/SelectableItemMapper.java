/*
 * Converts FloorEntry values into FloorItem objects by copying fields one to one and translating
 * the selection enum. mapItems applies mapItem to each entry.
 */
package es.zaltaren.maps.internal;

import java.util.ArrayList;
import java.util.List;

public class SelectableItemMapper {
    public FloorItem mapItem(FloorEntry item) {
        FloorItem floorItem = new FloorItem();
        floorItem.floor = item.floor;
        // The two types name their fields differently: floorId becomes index, sortIndex becomes
        // position, name becomes label, code becomes subtitle and scale becomes score.
        floorItem.index = item.floorId;
        floorItem.position = item.sortIndex;
        floorItem.label = item.name;
        floorItem.subtitle = item.code;
        floorItem.score = item.scale;
        floorItem.setSelection(mapState(item.getSelection()));
        return floorItem;
    }

    public List<FloorItem> mapItems(List<FloorEntry> items) {
        // The list is presized to the input size, and the output keeps the input order.
        List<FloorItem> floorItems = new ArrayList<>(items.size());
        for(FloorEntry item : items) {
            floorItems.add(mapItem(item));
        }
        return floorItems;
    }

    public final FloorItem.SelectionState mapState(FloorEntry.SelectionState selection) {
        FloorItem.SelectionState selectionState = null;
        // Only UNSELECTED and SELECTED are mapped, so any other constant leaves the result null. A
        // null selection makes the enum switch throw NullPointerException.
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
