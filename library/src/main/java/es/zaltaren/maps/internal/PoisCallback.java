/*
 * Callback with two outcomes: a list of positions to draw, or onError when there is nothing to
 * show.
 */
package es.zaltaren.maps.internal;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Receives the real-time positions to draw on the map.
 */
public interface PoisCallback {

    void onPoisLoaded(@NonNull List<PositionInfo> pois);

    /**
     * No positions to show; whatever was drawn before is removed.
     */
    void onError();
}
