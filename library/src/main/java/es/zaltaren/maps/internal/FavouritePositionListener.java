package es.zaltaren.maps.internal;

/**
 * Selection callback for a saved map point plus the POI card's actions (POIFragment's buttons).
 */
public interface FavouritePositionListener {
    void onFavouriteSelected(SavedMapPoint savedMapPoint);

    void onStart();

    void onEditCustomPoiClick();

    void onDeleteCustomPoiClick();

    void onCreateCustomPoiPlaceholder();

    void onPoiInfoClick();

}
