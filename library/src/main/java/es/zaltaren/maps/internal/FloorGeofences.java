/*
 * Pairs a building id with its geofences grouped by floor. BuildingRepository stores these and
 * getGeofences hands back the held map itself. All fields are public and mutable.
 */
package es.zaltaren.maps.internal;

import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.Geofence;

import java.util.List;
import java.util.Map;

public class FloorGeofences {

    public String buildingId;
    public Map<Floor, List<Geofence>> geofencesByFloor;

    public FloorGeofences(String buildingId, Map<Floor, List<Geofence>> geofencesByFloor) {
        this.buildingId = buildingId;
        this.geofencesByFloor = geofencesByFloor;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public Map<Floor, List<Geofence>> getGeofencesByFloor() {
        return geofencesByFloor;
    }
}
