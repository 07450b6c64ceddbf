package es.zaltaren.maps.internal;

/**
 * Lifecycle callbacks forwarded from the hosting component.
 */
public interface MapLifecycleListener {

    void onPause();

    void onResume();

    void onDestroy();
}
