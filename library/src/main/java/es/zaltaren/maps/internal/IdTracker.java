/*
 * Holds a shared list of integer ids from which callers consume at most one match per call.
 */
package es.zaltaren.maps.internal;

import java.util.ArrayList;
import java.util.List;

public class IdTracker {
    public List<Integer> ids = new ArrayList<>();
    public static IdTracker instance;

    public static IdTracker getInstance() {
        IdTracker tracker;
        if ((tracker = instance) == null) {
            tracker = new IdTracker();
        }
        instance = tracker;
        return tracker;
    }

    public boolean removeFirstContained(int... idsToCheck) {
        // Arguments are checked in order; with ids [3, 8], the arguments (8, 3) remove only 8 and
        // return true.
        for (int id : idsToCheck) {
            if (this.ids.contains(Integer.valueOf(id))) {
                this.ids.remove(Integer.valueOf(id));
                return true;
            }
        }
        return false;
    }
}
