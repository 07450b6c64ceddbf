package es.zaltaren.maps.internal;

import java.util.ArrayList;
import java.util.List;

public class ItemHolder {
    /**
     * Starts as an empty mutable list, so entries can be added directly.
     */
    public List<PoiHolder2> items = new ArrayList<>();
}
