/*
 * A MapCallback whose ready and event hooks both do nothing.
 */
package es.zaltaren.maps.internal;

public class EmptyMapCallback extends MapCallback {

    @Override
    public void onMapReady() {
    }

    @Override
    public void onMapEvent(MapEvent event) {
    }
}
