/*
 * Keeps one FloorGeofences per building id in a HashMap, with put and get synchronized on the
 * registry.
 */
package es.zaltaren.maps.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * The geofences of each building, by building id. A later put for the same building replaces the
 * earlier one.
 */
public class Registry {

    public final Map<String, FloorGeofences> byBuilding = new HashMap<>();

    public synchronized void put(FloorGeofences floorGeofences) {
        // The key is taken from the value itself, so get finds an entry only with the same string
        // that the FloorGeofences reports as its building id.
        byBuilding.put(floorGeofences.getBuildingId(), floorGeofences);
    }

    /**
     * Null when the building has none stored.
     */
    public synchronized FloorGeofences get(String buildingId) {
        return byBuilding.get(buildingId);
    }
}
