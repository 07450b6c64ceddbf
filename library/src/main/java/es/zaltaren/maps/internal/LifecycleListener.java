/*
 * Callbacks for centring the view, route-view teardown, enabling and unlocking.
 */
package es.zaltaren.maps.internal;

public interface LifecycleListener {
    void onCenterViewClicked();
    void onRouteViewDestroyed();
    void setEnabled(boolean isNavigating);
    void unlock();
}
