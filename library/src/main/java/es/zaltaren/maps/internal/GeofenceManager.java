/*
 * Shows at most one geofence at a time as location updates arrive, and tells registered listeners
 * when one is shown or skipped. Each update first reloads the per-floor geofences if the building
 * changed. It then looks up a geofence on the update's floor and presents it, but only when no map
 * session is active and the user is indoors in the current building. While geofenceShown is set,
 * no further geofence is shown; skipping, stopping positioning or starting positioning in a
 * building clears it. Skipping also records a time that delays showing the same geofence again.
 */
package es.zaltaren.maps.internal;

import androidx.annotation.Nullable;

import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.Geofence;
import es.zaltaren.sdk.model.location.Location;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GeofenceManager implements Validatable, PositioningListener {

    /**
     * A HashSet ignores duplicate listeners and gives no fixed notification order.
     */
    public final Set<GeofenceDisplayListener> listeners;
    /**
     * "-1" means no building is loaded; loadFloorGeofences never loads for that id.
     */
    public String buildingIdentifier = "-1";
    /**
     * Keyed by floor identifier and replaced as a whole when the building changes.
     */
    public Map<String, List<Geofence>> floorGeofences = new HashMap<>();
    public final GeofenceView presenter;
    public Geofence currentGeofence;
    public GeofenceLocator geofenceFinder;
    public boolean geofenceShown = false;
    /**
     * Time of the last skip in epoch milliseconds, 0 until the first skip.
     */
    public long lastShownTime = 0;
    public final AppPreferences configuration;

    public GeofenceManager(GeofenceView presenter,
                           AppPreferences configuration) {
        this.presenter = presenter;
        this.configuration = configuration;
        this.geofenceFinder = new GeofenceLocator();
        this.listeners = new HashSet<>(0);
    }

    @Override
    public boolean consumeBackPress() {
        // A back press is consumed only while a geofence is up, and it dismisses that geofence as
        // a skip.
        if (geofenceShown) {
            skipCurrentGeofence();
            return true;
        }
        return false;
    }

    @Override
    public void onPositioningStopped() {
        resetGeofenceState(null);
    }

    @Override
    public void onLocationUpdate(Location location) {
        // Geofences load for the update's building even when the rest of the method returns early.
        loadFloorGeofences(location.getBuildingIdentifier());
        if (MapState.getInstance().hasCurrentSession()) {
            return;
        }

        BuildingState currentBuilding = BuildingRepository.getInstance().getCurrentBuilding();
        // The building id is compared as a decimal string, e.g. building 12 matches only the
        // identifier "12".
        if (location.isOutdoor() || currentBuilding == null || (!String.valueOf(currentBuilding.buildingId).equals(location.getBuildingIdentifier()))) {
            return;
        }
        updateGeofence(currentBuilding, location);
    }

    @Override
    public void onComputePosition() {
        //Unused
    }

    @Override
    public void positioningModuleStartReloadPositioningData() {
        //Unused
    }

    @Override
    public void onUserNotInBuilding() {
        //Unused
    }

    @Override
    public void positioningModuleDidCenteredBuilding(BuildingState buildingState) {
        //Unused
    }

    @Override
    public void positioningModuleDidStartPositioningInBuilding(BuildingState state) {
        geofenceShown = false;
    }

    public void updateGeofence(BuildingState currentBuilding, Location location) {
        // Both the feature flag and the display preference must be on.
        if (!FeatureFlags.isEnabled() || !configuration.isDisplayGeofencesAndEvents()) {
            return;
        }
        // A floor with no loaded list passes null to findGeofence.
        List<Geofence> floorGeofenceList = floorGeofences.get(location.getFloorIdentifier());
        Geofence geofence = geofenceFinder.findGeofence(location, floorGeofenceList);
        if (geofence == null) {
            return;
        }
        // A skipped geofence is shown again only after one minute
        if (!geofenceShown && (!geofence.equals(currentGeofence) || System.currentTimeMillis() > lastShownTime + 60000L)) {
            // Example: a geofence G skipped at time t shows again only after t + 60000 ms, while
            // any other geofence shows at once; listeners are notified before the presenter shows
            // it.
            notifyGeofenceShown(geofence);
            geofenceShown = true;
            presenter.showGeofence(geofence);
            currentGeofence = geofence;
        }
    }

    /**
     * The state argument is not read, and currentGeofence and lastShownTime are left as they were.
     */
    public void resetGeofenceState(@Nullable BuildingState state) {
        geofenceShown = false;
    }

    public void skipCurrentGeofence() {
        // This time is stored before the flag clears and becomes the base for the one-minute wait
        // in updateGeofence.
        lastShownTime = System.currentTimeMillis();
        geofenceShown = false;
        notifyGeofenceSkipped();
        presenter.skipGeofence();
    }

    public void addListener(GeofenceDisplayListener listener) {
        listeners.add(listener);
    }

    /**
     * Both setters only add to the listener set, so a later call does not replace an earlier
     * presenter.
     */
    public void setPositioningPresenter(GeofenceDisplayListener positioningPresenter) {
        addListener(positioningPresenter);
    }

    public void setSearchPresenter(GeofenceDisplayListener searchPresenter) {
        addListener(searchPresenter);
    }

    public void notifyGeofenceSuspended() {
        for (GeofenceDisplayListener listener : listeners) {
            listener.onGeofenceSuspended();
        }
    }

    public void notifyGeofenceResumed() {
        for (GeofenceDisplayListener listener: listeners) {
            listener.onGeofenceResumed();
        }
    }

    public final void notifyGeofenceShown(Geofence geofence) {
        for (GeofenceDisplayListener listener: listeners) {
            listener.onGeofenceShown(geofence);
        }
    }

    public final void notifyGeofenceSkipped() {
        for (GeofenceDisplayListener listener: listeners) {
            listener.onGeofenceSkipped();
        }
    }


    public final void loadFloorGeofences(String buildingIdentifier) {
        // Reloading is skipped for the loaded building and for "-1", so the repository is queried
        // once per building change.
        if (buildingIdentifier.equals(this.buildingIdentifier) || buildingIdentifier.equals("-1")) {
            return;
        }
        this.buildingIdentifier = buildingIdentifier;
        this.floorGeofences = new HashMap<>();
        // Floors are re-keyed by identifier so that lookups can use the location's floor
        // identifier directly.
        Map<Floor, List<Geofence>> geofences = BuildingRepository.getInstance().getGeofences(buildingIdentifier);
        for (Map.Entry<Floor, List<Geofence>> entry : geofences.entrySet()) {
            this.floorGeofences.put(entry.getKey().getIdentifier(), entry.getValue());
        }
    }
}
