/*
 * Keeps one process-wide active building id and pushes each change to the registered listeners.
 * setActiveBuilding and clearActiveBuilding notify every listener only when the stored value
 * actually changes. addListener replays the current state to the listener it is given. Nothing
 * here synchronizes the id or the list, so callers share both without a lock.
 */
package es.zaltaren.maps.internal;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class ActiveBuildingManager {

    public static final ActiveBuildingManager instance = new ActiveBuildingManager();

    @Nullable
    public String activeBuildingId;

    public final List<ActiveBuildingListener> listeners = new ArrayList<>();

    public interface ActiveBuildingListener {
        void onActiveBuildingChange(String buildingId);
        void onNoActiveBuilding();
    }

    public static ActiveBuildingManager getInstance() {
        return instance;
    }

    public void setActiveBuilding(String buildingId) {

        // Setting the id that is already active returns early, so listeners hear each distinct id
        // once: "12" followed by "12" notifies once.
        if (buildingId != null && buildingId.equals(activeBuildingId)) {
            return;
        }
        // Null is ignored instead of clearing the active building; only clearActiveBuilding can
        // reset it.
        if (buildingId == null) {
            return;
        }

        new StringBuilder().append("setActiveBuilding: ").append(buildingId);
        activeBuildingId = buildingId;
        for (ActiveBuildingListener listener : listeners) {
            listener.onActiveBuildingChange(activeBuildingId);
        }
    }

    @Nullable
    public String getActiveBuildingId() {
        return activeBuildingId;
    }

    public void clearActiveBuilding() {
        // Clearing when nothing is active sends no onNoActiveBuilding, so listeners are not told
        // the same thing twice.
        if (activeBuildingId == null) {
            return;
        }
        
        activeBuildingId = null;
        for (ActiveBuildingListener listener : listeners) {
            listener.onNoActiveBuilding();
        }
    }

    public void addListener(ActiveBuildingListener listener) {
        // A listener that is already registered is not added again, but the current state below is
        // still replayed to it.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        
        if (activeBuildingId != null) {
            listener.onActiveBuildingChange(activeBuildingId);
        } else {
            listener.onNoActiveBuilding();
        }
    }

    public void removeListener(ActiveBuildingListener listener) {
        listeners.remove(listener);
    }
}
