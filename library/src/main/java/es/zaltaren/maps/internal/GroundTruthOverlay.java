/*
 * Contract for showing one position on the map and clearing it again.
 */
package es.zaltaren.maps.internal;

public interface GroundTruthOverlay {

    void showPosition(GeoPoint center);

    void clearPosition();
}
