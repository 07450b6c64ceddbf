/*
 * Callback that gets marker states once buildings load, or an error signal.
 */
package es.zaltaren.maps.internal;

import java.util.List;

public interface BuildingsCallback {
    void onBuildingsLoaded(List<MarkerState> markerStates);

    void onError();
}
