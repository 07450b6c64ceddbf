/*
 * View that shows a non-null geofence or dismisses the one shown.
 */
package es.zaltaren.maps.internal;

import es.zaltaren.sdk.model.cartography.Geofence;

import org.jetbrains.annotations.NotNull;

public interface GeofenceView {
    void showGeofence(@NotNull Geofence selected);

    void skipGeofence();
}
