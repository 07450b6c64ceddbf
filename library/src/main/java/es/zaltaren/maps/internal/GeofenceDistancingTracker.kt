/*
 * Notifies the listener about a geofence when an indoor location update finds one and more than
 * threshold known locations on that floor lie inside it for over five seconds. Setters supply the
 * threshold, the geofences per floor and the locations that are counted. setFloorGeofences must
 * run before the first indoor update outside the cooldown, because floorIdGeofences is lateinit.
 * After each notification, updates are ignored for a minute.
 */
package es.zaltaren.maps.internal

import es.zaltaren.sdk.model.cartography.Geofence
import es.zaltaren.sdk.model.location.Location

class GeofenceDistancingTracker(private val geofenceDistancingListener: GeofenceListener) {

    private var pendingSince: Long = 0L
    private var currentGeofence: Geofence? = null
    private var threshold: Int = 0

    private lateinit var floorIdGeofences: Map<String, List<Geofence>>
    private var locations: List<Location> = emptyList()
    private val distanceChecker = GeofenceLocator()

    private var lastTriggerTime: Long = 0L


    fun setThreshold(threshold: Int) {
        this.threshold = threshold
    }

    fun setFloorGeofences(floorGeofencesMap: Map<String, List<Geofence>>) {
        floorIdGeofences = floorGeofencesMap
    }

    fun setLocations(locations: List<Location>) {
        this.locations = locations
    }

    fun onLocationUpdate(location: Location) {

        if (!location.isOutdoor && System.currentTimeMillis() >= lastTriggerTime + COOLDOWN_MS) {

            val geofences = floorIdGeofences[location.floorIdentifier] ?: listOf()
            //get geofence determined
            val curGeofence = distanceChecker.findGeofence(location, geofences) ?: return
            //count the locations on the same floor that are inside the geofence
            val locationCountInFence = locations.filterByFloor(location.floorIdentifier)
                .count { realtimeLocation -> distanceChecker.containsCoordinate(realtimeLocation.coordinate, curGeofence) }

            // The comparison is strict: with a threshold of 3, at least four locations must be
            // inside.
            if (locationCountInFence > threshold) {

                // The pending timer restarts when nothing is pending or the geofence has changed,
                // so the crowding must last in the same geofence. For example, a first crowded
                // update at t=0 followed by another at t=5001 ms fires, and the next update is
                // evaluated no earlier than t=65001.
                if (pendingSince == 0L || currentGeofence != curGeofence) {
                    pendingSince = System.currentTimeMillis()
                }

                currentGeofence = curGeofence
                if (System.currentTimeMillis() > pendingSince + GEOFENCE_ENTER_DELAY_MS) {
                    geofenceDistancingListener.onGeofence(curGeofence)
                    pendingSince = 0L
                    lastTriggerTime = System.currentTimeMillis()
                }
            } else{
                currentGeofence = null
                pendingSince = 0L
            }
        }
    }

    private fun List<Location>.filterByFloor(floorId: String): List<Location> {
        return filter { loc -> loc.floorIdentifier == floorId }
    }

    companion object {

        private const val GEOFENCE_ENTER_DELAY_MS = 5000
        /**
         * Guarantees there is no more than one notification within a minute.
         */
        private const val COOLDOWN_MS = 60000
    }
}
