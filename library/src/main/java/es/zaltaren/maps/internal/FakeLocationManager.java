/*
 * Shared singleton that pushes a given location straight into LocationTracker's SDK listener and,
 * when a ToastPresenter is set, shows its coordinates in a toast.
 */
package es.zaltaren.maps.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import es.zaltaren.sdk.model.location.Location;

/**
 * Debug source of locations: a location set here reaches the app as if the positioning had
 * computed it. Like any computed location, it is only passed on while positioning runs.
 */
public class FakeLocationManager {

    /**
     * INSTANCE and getInstance return the same object, so a logger set through either one is seen
     * by every caller.
     */
    public static final FakeLocationManager INSTANCE = new FakeLocationManager();

    @Nullable
    public ToastPresenter logger;

    public static FakeLocationManager getInstance() {
        return INSTANCE;
    }

    public void setLogger(@Nullable ToastPresenter logger) {
        this.logger = logger;
    }

    /**
     * Hands the location to LocationTracker's SDK listener, then shows it in a toast when a logger
     * is set. Must be called on the main thread because of the toast.
     */
    public void setLocation(@NonNull Location location) {
        // The location reaches the listener before the toast is built, so it is delivered even if
        // showing the toast throws.
        LocationTracker.getInstance().locationListener.onLocationChanged(location);
        if (logger != null) {
            logger.show("Fake location: " + location.getCoordinate().getLatitude()
                    + ", " + location.getCoordinate().getLongitude());
        }
    }
}
