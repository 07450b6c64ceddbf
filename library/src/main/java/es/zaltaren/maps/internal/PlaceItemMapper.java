/*
 * Wraps Poi objects in new PlaceItem holders, singly or per list, storing the given Poi reference
 * in each holder.
 */
package es.zaltaren.maps.internal;

import es.zaltaren.sdk.model.cartography.Poi;

import java.util.ArrayList;
import java.util.List;

public class PlaceItemMapper {
    public PlaceItem toPlaceItem(Poi poi) {
        final PlaceItem item = new PlaceItem();
        item.poi = poi;
        return item;
    }

    /**
     * Presized to the input and keeps its order. Each holder has only its poi set.
     */
    public List<PlaceItem> toPlaceItems(List<Poi> pois) {
        // A null list throws NullPointerException at size() before any item is made.
        List<PlaceItem> items = new ArrayList<>(pois.size());
        for (Poi poi : pois) {
            items.add(toPlaceItem(poi));
        }
        return items;
    }
}
