/*
 * Keeps a flat list of PoiMarkerInfo and, separately, a map from category id to an inner map of
 * PoiMarkerInfo keyed by integer. The two are independent: addItem fills only the list, and the
 * map changes only through setItemsByKey.
 */
package es.zaltaren.maps.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemStore {

    public final List<PoiMarkerInfo> items = new ArrayList<>();
    public HashMap<Integer, HashMap<Integer, PoiMarkerInfo>> itemsByKey = new HashMap<>();

    public void setItemsByKey(HashMap<Integer, HashMap<Integer, PoiMarkerInfo>> itemsByKey) {
        this.itemsByKey = itemsByKey;
    }

    /**
     * A known category returns the stored inner map itself, so edits to it change the store; an
     * unknown one returns a new empty map that is not stored.
     */
    public Map<Integer, PoiMarkerInfo> getItemsFor(int categoryId) {
        Map<Integer, PoiMarkerInfo> categoryItems = itemsByKey.containsKey(categoryId) ?
                itemsByKey.get(categoryId) : new HashMap<Integer, PoiMarkerInfo>();
        return categoryItems;
    }

    public void addItem(PoiMarkerInfo item) {
        // Null items are dropped; duplicates are kept.
        if (item == null) {
            return;
        }
        items.add(item);
    }

    /**
     * Returns the live internal list, not a copy.
     */
    public List<PoiMarkerInfo> getAll() {
        return items;
    }


}
