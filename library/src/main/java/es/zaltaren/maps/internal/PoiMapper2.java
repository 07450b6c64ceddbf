package es.zaltaren.maps.internal;

import es.zaltaren.sdk.model.cartography.Poi;

import java.util.ArrayList;
import java.util.List;

public class PoiMapper2 {
    public PoiHolder2 toPlaceItem(Poi poi) {
        final PoiHolder2 item = new PoiHolder2();
        item.poi = poi;
        return item;
    }

    /**
     * Presized to the input and keeps its order. Each holder has only its poi set.
     */
    public List<PoiHolder2> toPlaceItems(List<Poi> pois) {
        List<PoiHolder2> items = new ArrayList<>(pois.size());
        for (Poi poi : pois) {
            items.add(toPlaceItem(poi));
        }
        return items;
    }
}
