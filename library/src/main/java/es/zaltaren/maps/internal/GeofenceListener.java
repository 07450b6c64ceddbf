package es.zaltaren.maps.internal;

import es.zaltaren.sdk.model.cartography.Geofence;

import org.jetbrains.annotations.NotNull;

/**
 * A listener that receives a geofence.
 */
public interface GeofenceListener {
    /**
     * Always called with a non-null geofence.
     */
    void onGeofence(@NotNull Geofence geofence);
}
