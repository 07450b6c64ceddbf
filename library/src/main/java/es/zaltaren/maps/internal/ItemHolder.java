/*
 * Holds a mutable list of PlaceItem, starting empty, for callers to fill.
 */
package es.zaltaren.maps.internal;

import java.util.ArrayList;
import java.util.List;

public class ItemHolder {
    public List<PlaceItem> items = new ArrayList<>();
}
