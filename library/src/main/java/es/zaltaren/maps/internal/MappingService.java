/*
 * Turns the selected marker's state into a FloorGeofences for its building, so selectedMarkerState
 * and its building must be non-null.
 */
package es.zaltaren.maps.internal;

public class MappingService {

    public FloorGeofences mapToIdentifier(MarkerState selectedMarkerState) {
        // Builds FloorGeofences from the selected marker's building identifier and its
        // geofencesByFloor.
        return new FloorGeofences(
                selectedMarkerState.building.getIdentifier(),
                selectedMarkerState.geofencesByFloor
        );
    }
}
