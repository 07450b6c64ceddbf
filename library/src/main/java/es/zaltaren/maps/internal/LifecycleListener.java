package es.zaltaren.maps.internal;

/**
 * The argument to setEnabled reports whether navigation is in progress.
 */
public interface LifecycleListener {
    void onPause2();
    void onDestroy2();
    void setEnabled(boolean isNavigating);
    void unlock();
}
