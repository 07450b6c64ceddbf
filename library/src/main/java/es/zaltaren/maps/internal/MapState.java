/*
 * Process-wide mutable map state held in one shared instance: the current navigation session, the
 * selected floor id, a busy flag, a mode number and an active flag. The session, floor and busy
 * accessors synchronize on the instance. mode and active are read and written without a lock.
 */
package es.zaltaren.maps.internal;

import androidx.annotation.Nullable;

public class MapState {

    public static final MapState INSTANCE = new MapState();

    public int mode;
    public boolean busy;
    @Nullable
    public NavigationRouteState currentSession;
    /**
     * Kept as a String and stays "-1" until setSelectedFloorId runs.
     */
    public String selectedFloorId = "-1";
    public boolean active = false;

    public static MapState getInstance() {
        return INSTANCE;
    }

    @Nullable
    public synchronized NavigationRouteState getCurrentSession() {
        return currentSession;
    }

    public synchronized void setCurrentSession(@Nullable NavigationRouteState session) {
        this.currentSession = session;
    }

    public synchronized void clearCurrentSession() {
        this.currentSession = null;
    }

    public synchronized boolean hasCurrentSession() {
        return currentSession != null;
    }

    public synchronized String getSelectedFloorId() {
        return selectedFloorId;
    }

    public synchronized void setSelectedFloorId(String floorId) {
        this.selectedFloorId = floorId;
    }

    public synchronized void setBusy(boolean isBusy) {

        this.busy = isBusy;
    }

    public synchronized boolean isBusy() {

        return busy;
    }

    /**
     * True only when mode is 1. mode starts at 0 and is a public field with no setter here.
     */
    public boolean isModeOne() {
        return mode == 1;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
