/*
 * Holds a single mutable reference to a POI.
 */
package es.zaltaren.maps.internal;

import es.zaltaren.sdk.model.cartography.Poi;

public class PoiHolder {
    public Poi poi;
}
