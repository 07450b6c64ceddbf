/*
 * Returns a floor's name, or its level number as text when the name is empty, so level -1 gives
 * "-1".
 */
package es.zaltaren.maps.internal;

import es.zaltaren.sdk.model.cartography.Floor;

public class FloorNameUtils {

    public static String getFloorName(Floor floor) {
        String floorName = floor.getName();
        if (floorName.isEmpty()) {
            floorName = String.valueOf(floor.getLevel());
        }

        return floorName;
    }

}
