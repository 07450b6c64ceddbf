/*
 * Receives a single non-null Location result through onLocationReceived.
 */
package es.zaltaren.maps.internal;

import androidx.annotation.NonNull;

import es.zaltaren.sdk.model.location.Location;

public interface LocationCallback {
    void onLocationReceived(@NonNull Location location);
}
