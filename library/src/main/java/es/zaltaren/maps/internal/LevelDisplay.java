/*
 * Describes one floor as the level picker shows it: its ids, display slot, code, name, scale and
 * the Floor it came from.
 */
package es.zaltaren.maps.internal;

import es.zaltaren.sdk.model.cartography.Floor;

/**
 * selectFloor matches a Floor when its identifier equals String.valueOf(levelId), e.g. "7" for 7.
 */
public class LevelDisplay {
    public int levelId;
    public int levelNumber;
    public int display = 0;
    public String code;
    public String name;
    public double scale;
    public Floor floor;

    public String getFloorName() {
        return FloorNameUtils.getFloorName(floor);
    }

    @Override
    public String toString(){
        // Prints display, levelId and levelNumber only; name and code are left out.
        return "levelDisplay: " + display + " levelId: " + levelId + " levelNumber: " + levelNumber;
    }
}
