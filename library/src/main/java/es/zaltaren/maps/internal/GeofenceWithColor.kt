package es.zaltaren.maps.internal

import es.zaltaren.sdk.model.cartography.Geofence

/**
 * POJO with geofence and color.
 *
 * @param color The geofence color.
 * @param geofence The geofence.
 */
data class GeofenceWithColor(val color: Int, val geofence: Geofence)
