/*
 * Tells whether a building list differs, by equals, from the one passed last, and remembers the
 * new one weakly. A first call, or a previous list that has already been garbage-collected, counts
 * as changed.
 */
package es.zaltaren.maps.internal;

import java.lang.ref.WeakReference;
import java.util.List;

public class ListChangeDetector {

    public WeakReference<List<BuildingState>> lastList;

    public boolean replaceIfChanged(List<BuildingState> newBuildings) {
        List<BuildingState> last = null;
        if (lastList != null) {
            last = lastList.get();
        }
        boolean isSame = last != null && last.equals(newBuildings);
        lastList = new WeakReference<>(newBuildings);
        return !isSame;
    }
}
