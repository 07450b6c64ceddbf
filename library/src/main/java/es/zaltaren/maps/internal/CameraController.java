/*
 * A thin guard around a map reference: every animate call forwards only when a map is set. The
 * two-argument overload passes a null callback to the three-argument one, while the one-argument
 * overload calls the map's own single-argument animateCamera.
 */
package es.zaltaren.maps.internal;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;

/**
 * Moves the camera of the map it was given. Until setMap runs there is no map, and camera moves
 * are dropped.
 */
public class CameraController {

    public GoogleMap map;

    /**
     * Passing null makes every later move a no-op again.
     */
    public void setMap(GoogleMap map) {
        this.map = map;
    }

    public void animateCamera(CameraUpdate update) {
        if (map != null) {
            map.animateCamera(update);
        }
    }

    /**
     * @param durationMs length of the animation in milliseconds.
     */
    public void animateCamera(CameraUpdate update, int durationMs) {
        animateCamera(update, durationMs, null);
    }

    /**
     * The callback hears when the animation finishes or is cancelled; it may be null.
     */
    public void animateCamera(CameraUpdate update, int durationMs, GoogleMap.CancelableCallback callback) {
        if (map != null) {
            map.animateCamera(update, durationMs, callback);
        }
    }
}
