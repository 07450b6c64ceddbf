/*
 * Holds geofence event holders, starting with an empty list, and the selected one, which is null
 * until it is assigned.
 */
package es.zaltaren.maps.internal;

import java.util.ArrayList;
import java.util.List;

public class SelectionHolder {

    public GeofenceEventHolder selected;

    public List<GeofenceEventHolder> items;

    public SelectionHolder() {
        items = new ArrayList<>();
    }

    public GeofenceEventHolder getSelected() {
        return selected;
    }
}
