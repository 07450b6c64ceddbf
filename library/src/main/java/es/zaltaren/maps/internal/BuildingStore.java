/*
 * Keeps an in-memory list of building MarkerState objects that callers can replace, upsert into,
 * clear and search by buildingId or by calibration flag. The list is a static field, so every
 * BuildingStore instance reads and writes the same entries, while the synchronized methods lock on
 * the instance they are called on. Lookups return the stored objects themselves, and getAll and
 * getAllWithCallback hand out the live list rather than a copy.
 */
package es.zaltaren.maps.internal;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BuildingStore {

    /**
     * CopyOnWriteArrayList copies its array on each write, so a caller iterating the list returned
     * by getAll keeps seeing the snapshot it started with even if the store changes meanwhile.
     */
    public static final List<MarkerState> buildings = new CopyOnWriteArrayList<>();

    public synchronized void replaceAll(List<MarkerState> items) {
        buildings.clear();
        buildings.addAll(items);
    }

    public synchronized void upsert(MarkerState building) {
        // With an empty list no match is possible, so the building is appended without scanning.
        if (buildings.isEmpty()) {
            buildings.add(building);
            return;
        }
        // Matches on buildingId. If several entries match, the last one is replaced; if none
        // does, the building is added.
        int index = -1;
        for (int i = 0; i < buildings.size(); i++) {
            if (buildings.get(i).buildingId == building.buildingId) {
                index = i;
            }
        }
        if (index != -1) {
            buildings.set(index, building);
        } else {
            buildings.add(building);
        }
    }

    public synchronized void getAllWithCallback(BuildingsCallback callback) {
        if (buildings.isEmpty()) {
            // An empty store is reported as an error rather than as an empty result.
            callback.onError();
        } else {
            callback.onBuildingsLoaded(buildings);
        }
    }

    public synchronized void clear() {
        buildings.clear();
    }

    public synchronized void getBuildingFloors(MarkerState building, ItemListener loadCallback) {
        // The floor check below runs on the stored entry, not on the argument; for example, a
        // stored entry with id 7 and empty items gives onError even if the argument passed in has
        // items.
        int index = indexOf(building);
        if (index == -1) {
            loadCallback.onError();
        } else {
            MarkerState item = buildings.get(index);
            if (item.items == null || item.items.isEmpty()) {
                loadCallback.onError();
            } else {
                loadCallback.onLoaded(item);
            }
        }
    }

    public synchronized List<MarkerState> getAll() {
        // Returns the shared list itself when it is non-empty, so changes made through the
        // returned list change the store.
        return buildings.isEmpty() ? Collections.emptyList() : buildings;
    }

    public synchronized MarkerState findCalibrating() {
        if (buildings.isEmpty()) {
            return null;
        }
        for (MarkerState item : buildings) {
            // The first calibrating item wins; findCalibrationPrepared takes the first
            // calibrationPrepared one.
            if (item.calibrating) {
                return item;
            }
        }
        return null;
    }

    public synchronized MarkerState findCalibrationPrepared() {
        if (buildings.isEmpty()) {
            return null;
        }
        for (MarkerState item : buildings) {
            if (item.calibrationPrepared) {
                return item;
            }
        }
        return null;
    }

    public synchronized MarkerState findById(int identifier) {
        if (buildings.isEmpty()) {
            return null;
        }
        for (MarkerState item : buildings) {
            if (item.buildingId == identifier) {
                return item;
            }
        }
        return null;
    }

    /**
     * Not synchronized, unlike the other methods, and it returns the first match or -1, whereas
     * upsert replaces the last match when ids repeat.
     */
    public final int indexOf(MarkerState building) {
        int index = -1;
        for (int i = 0; i < buildings.size(); i++) {
            if (building.buildingId == buildings.get(i).buildingId) {
                index = i;
                break;
            }
        }
        return index;
    }
}
