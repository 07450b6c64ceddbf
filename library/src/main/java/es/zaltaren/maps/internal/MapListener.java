package es.zaltaren.maps.internal;

/**
 * Has four abstract methods, so implementers must supply all of them.
 */
public interface MapListener {
    void onPlaceShown(BuildingState place);
    void onGoInside(BuildingState place);
    void onMapReset();
    void onLoadingChanged(boolean loading);
}
