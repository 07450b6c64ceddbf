package es.zaltaren.maps.internal;

import java.util.ArrayList;
import java.util.List;

public class ItemMapper {

    public ItemMapper() {
    }

    /**
     * Field names change on the way across: code becomes subtitle, scale becomes score, levelId
     * becomes index.
     */
    public FloorItem mapItem(LevelDisplay levelInfo) {
        FloorItem pager = new FloorItem();
        pager.floor = levelInfo.floor;
        pager.label = levelInfo.name;
        pager.subtitle = levelInfo.code;
        pager.score = levelInfo.scale;
        pager.position = levelInfo.levelNumber;
        pager.index = levelInfo.levelId;
        pager.setSelection(toSelectionState(levelInfo.display));

        return pager;
    }

    /**
     * Keeps input order. An empty list gives an empty list.
     */
    public List<FloorItem> mapItems(List<LevelDisplay> l) {
        List<FloorItem> items = new ArrayList<>(l.size());
        for (LevelDisplay i : l) {
            items.add(mapItem(i));
        }
        return items;
    }

    /**
     * Only 1 maps to selected. 0 and any other value, such as -1 or 2, map to unselected.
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
