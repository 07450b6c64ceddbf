/*
 * Declares a source of location updates: requestUpdates takes a request and a callback that
 * receives location changes or an error.
 */
package es.zaltaren.maps.internal;

import es.zaltaren.sdk.location.LocationRequest;

import org.jetbrains.annotations.NotNull;

public interface LocationUpdater {

    interface UpdateCallback {
        void onLocationChanged(@NotNull LocationRequest locationRequest);
        void onUpdateError();
    }

    void requestUpdates(@NotNull LocationRequest locationRequest, @NotNull UpdateCallback updateCallback);
}
