/*
 * Joins the favourite and get-me-there contracts with three POI-view actions into the one
 * interface that the POI view calls.
 */
package es.zaltaren.maps.internal;

/**
 * Presenter of the POI view: the button and favourite calls of FavouritePositionListener, the
 * get-me-there button, and the custom POI actions of its buttons and dialogs.
 */
public interface CustomPoiListener extends FavouritePositionListener, GetMeThereView {

    /**
     * Opens the dialog that creates a custom POI at the point chosen on the map.
     */
    void onCreateCustomPoiPlaceholder();

    void onFavouriteSelected(SavedMapPoint item);

    void onPoiInfoClick();
}
