/*
 * Wraps a single list of EmptyHolder entries; each Level makes one, and the converter fills it.
 */
package es.zaltaren.maps.internal;

import java.util.ArrayList;
import java.util.List;

public class GeofenceHolder {
    /**
     * Starts empty and mutable; callers add holders directly to this public list.
     */
    public List<EmptyHolder> items = new ArrayList<>();
}
