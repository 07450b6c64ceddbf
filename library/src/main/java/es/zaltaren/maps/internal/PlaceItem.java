/*
 * Holds one Poi in a public field and answers id questions by comparing its string identifier, so
 * poi must be set first.
 */
package es.zaltaren.maps.internal;

import es.zaltaren.sdk.model.cartography.Poi;

public class PlaceItem {
    public Poi poi;

    public boolean matchesId(int id) {
        // Compares as strings, so identifier "07" never matches id 7.
        return poi.getIdentifier().equals(String.valueOf(id));
    }

    public boolean hasValidId() {
        return !poi.getIdentifier().equals("-1");
    }
}
