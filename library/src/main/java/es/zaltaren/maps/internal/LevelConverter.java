package es.zaltaren.maps.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts FloorItem instances into LevelDisplay instances.
 */
public class LevelConverter {

    /**
     * Convert a FloorItem to a new LevelDisplay instance.
     *
     * @param floorItem model to convert
     * @return New LevelDisplay instance with all properties set
     */
    public LevelDisplay toDto(FloorItem floorItem) {
        LevelDisplay level = new LevelDisplay();

        level.floor = floorItem.floor;

        // Set basic identification
        level.levelId = floorItem.index;
        // The floor position becomes the level number and the score becomes the scale.
        level.levelNumber = floorItem.position;
        level.scale = floorItem.score;
        level.name = floorItem.label;
        level.code = floorItem.subtitle;

        // Determine display state based on selection and visibility
        level.display = resolveSelectionState(floorItem.getSelection(), floorItem.hidden);

        return level;
    }

    /**
     * Convert a list of FloorItems to a list of new LevelDisplay instances.
     *
     * @param floorItems   models to convert
     * @return List of new LevelDisplay instances
     */
    public List<LevelDisplay> toDtoList(List<FloorItem> floorItems) {
        // Presized to the input; the output keeps input order with one LevelDisplay per FloorItem.
        List<LevelDisplay> result = new ArrayList<>(floorItems.size());
        for (FloorItem floor : floorItems) {
            result.add(toDto(floor));
        }
        return result;
    }

    // 2 = hidden, 0 = unselected, 1 = selected, -1 = unknown
    public int resolveSelectionState(FloorItem.SelectionState selectionState, boolean hidden) {

        // Hidden takes precedence over selection, so a hidden selected floor maps to 2, not 1.
        if (hidden) {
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
