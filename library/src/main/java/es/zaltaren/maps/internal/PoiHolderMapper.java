/*
 * Wraps Poi objects in new PoiHolder instances, singly or per list, storing the same Poi reference
 * in each holder.
 */
package es.zaltaren.maps.internal;

import es.zaltaren.sdk.model.cartography.Poi;

import java.util.ArrayList;
import java.util.List;

public class PoiHolderMapper {
    /**
     * Does not check poi, so a null Poi gives a holder whose poi is null.
     */
    public PoiHolder toItem(Poi poi) {
        PoiHolder item = new PoiHolder();
        item.poi = poi;
        return item;
    }

    /**
     * Keeps list order. An empty list gives an empty list.
     */
    public List<PoiHolder> toItems(List<Poi> pois) {
        List<PoiHolder> poiItems = new ArrayList<>(pois.size());
        for (Poi poi : pois) {
            poiItems.add(toItem(poi));
        }
        return poiItems;
    }
}
