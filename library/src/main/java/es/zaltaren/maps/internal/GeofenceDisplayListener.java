/*
 * Callback set for the four display outcomes of a geofence; only onGeofenceShown carries the
 * geofence itself.
 */
package es.zaltaren.maps.internal;

import es.zaltaren.sdk.model.cartography.Geofence;

import org.jetbrains.annotations.NotNull;

/**
 * GeofenceManager calls these when a geofence is shown, skipped, suspended or resumed.
 */
public interface GeofenceDisplayListener {

    void onGeofenceShown(@NotNull Geofence geofence);

    void onGeofenceSkipped();

    void onGeofenceSuspended();

    void onGeofenceResumed();

}
