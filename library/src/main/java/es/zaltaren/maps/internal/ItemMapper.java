/*
 * Converts level display data into floor list items, one per level, in input order.
 */
package es.zaltaren.maps.internal;

import java.util.ArrayList;
import java.util.List;

public class ItemMapper {

    public ItemMapper() {
    }

    public FloorItem mapItem(LevelDisplay levelInfo) {
        FloorItem item = new FloorItem();
        item.floor = levelInfo.floor;
        item.label = levelInfo.name;
        item.subtitle = levelInfo.code;
        item.score = levelInfo.scale;
        item.position = levelInfo.levelNumber;
        item.index = levelInfo.levelId;
        // Display code 1 selects the item; 0 and every other value leave it unselected.
        item.setSelection(toSelectionState(levelInfo.display));

        return item;
    }

    public List<FloorItem> mapItems(List<LevelDisplay> levels) {
        // The result keeps the input order; an empty input gives an empty list.
        List<FloorItem> items = new ArrayList<>(levels.size());
        for (LevelDisplay level : levels) {
            items.add(mapItem(level));
        }
        return items;
    }

    /**
     * Example: 1 gives SELECTED, while 0, 2 or -1 give UNSELECTED.
     */
    public final FloorItem.SelectionState toSelectionState(int n) {
        switch (n) {
            case 0:
                return FloorItem.SelectionState.UNSELECTED;
            case 1:
                return FloorItem.SelectionState.SELECTED;
            default:
                return FloorItem.SelectionState.UNSELECTED;
        }
    }

}
