/*
 * Groups geofences under their floors by comparing identifiers, so a caller can draw each floor's
 * geofences together.
 */
package es.zaltaren.maps.internal;

import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.Geofence;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofenceMapper {

    /**
     * Each geofence goes to the floor whose identifier is its floor identifier; geofences keep
     * their order within a floor. Only floors with geofences get an entry, and a geofence on a
     * floor that is not in the list is left out.
     */
    public static Map<Floor, List<Geofence>> groupByFloor(List<Floor> floors, List<Geofence> geofences) {
        // A LinkedHashMap keeps floors in the order their first geofence appears, not in the order
        // of floors. With floors [A, B] and geofences on B then A, B comes first. Keys use Floor's
        // own equals and hashCode.
        Map<Floor, List<Geofence>> byFloor = new LinkedHashMap<>();
        for (Geofence geofence : geofences) {
            for (Floor floor : floors) {
                // Floor identifiers must not be null, since equals is called on them. The break
                // gives each geofence to the first matching floor only, so a later floor with the
                // same identifier never receives it.
                if (floor.getIdentifier().equals(geofence.getFloorIdentifier())) {
                    List<Geofence> floorGeofences = byFloor.get(floor);
                    if (floorGeofences == null) {
                        floorGeofences = new ArrayList<>();
                        byFloor.put(floor, floorGeofences);
                    }
                    floorGeofences.add(geofence);
                    break;
                }
            }
        }
        return byFloor;
    }
}
