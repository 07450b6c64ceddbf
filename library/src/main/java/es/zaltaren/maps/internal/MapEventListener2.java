package es.zaltaren.maps.internal;

/**
 * Lifecycle callbacks forwarded from the hosting component.
 */
public interface MapEventListener2 {

    void onPause();

    void onResume();

    void onDestroy();
}
