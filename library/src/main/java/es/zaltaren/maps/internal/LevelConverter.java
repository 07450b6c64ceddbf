package es.zaltaren.maps.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts FloorItem instances into Floor2 instances.
 */
public class LevelConverter {

    /**
     * Convert a FloorItem to a new Floor2 instance.
     *
     * @param floors model to convert
     * @return New Floor2 instance with all properties set
     */
    public LevelInfo2 toDto(FloorItem floors) {
        LevelInfo2 level = new LevelInfo2();

        level.floor = floors.floor;

        // Set basic identification
        level.levelId = floors.index;
        // The floor position becomes the level number and the score becomes the scale.
        level.levelNumber = floors.position;
        level.scale = floors.score;
        level.name = floors.label;
        level.code = floors.subtitle;

        // Determine display state based on selection and visibility
        level.display = resolveSelectionState(floors.getSelection(), floors.hidden);

        return level;
    }

    /**
     * Convert a list of FloorItems to a list of new Floor2 instances.
     *
     * @param floorItems   models to convert
     * @return List of new Floor2 instances
     */
    public List<LevelInfo2> toDtoList(List<FloorItem> floorItems) {
        // Presized to the input; the output keeps input order with one Floor2 per FloorItem.
        List<LevelInfo2> result = new ArrayList<>(floorItems.size());
        for (FloorItem floor : floorItems) {
            result.add(toDto(floor));
        }
        return result;
    }

    // 2 = hidden, 0 = unselected, 1 = selected, -1 = unknown
    public int resolveSelectionState(FloorItem.SelectionState selectionState, boolean hiddenSelectionState) {

        // Hidden takes precedence over selection, so a hidden selected floor maps to 2, not 1.
        if (hiddenSelectionState) {
            return 2;
        }

        switch (selectionState) {

            case UNSELECTED:
                return 0;

            case SELECTED:
                return 1;

            // Any other state maps to -1; a null state throws NullPointerException here unless the
            // floor is hidden.
            default:
                return -1;
        }
    }
}
