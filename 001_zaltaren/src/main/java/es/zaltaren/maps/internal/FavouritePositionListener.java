package es.zaltaren.maps.internal;

/**
 * Selection callback for a saved map point plus lifecycle callbacks.
 */
public interface FavouritePositionListener {
    void onFavouritePositionSelected(SavedMapPoint savedMapPoint);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

}
