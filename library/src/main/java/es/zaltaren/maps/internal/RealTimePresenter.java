/*
 * Shows live positions of other devices in a building. The first indoor location starts polling
 * the real-time manager for that building. Each response goes to the raw-data listeners and the
 * geofence tracker, and is then turned into a snapshot whose users on the selected floor go to the
 * view. The selected floor comes from the ResultListener callbacks, and requestingUpdates gates
 * every view update, so data that arrives after a stop is dropped. With safety-distance checking
 * on, each location also runs a crowding check that dismisses the crowding warning once a crowd
 * lasts; markUpdate re-arms that check after a 30-second cooldown.
 */
package es.zaltaren.maps.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.Geofence;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.model.realtime.RealTimeData;
import es.zaltaren.sdk.realtime.RealTimeListener;
import es.zaltaren.sdk.realtime.RealTimeManager;
import es.zaltaren.sdk.realtime.RealTimeRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RealTimePresenter extends ContextualView<PoisCallback> implements PositioningListener, ResultListener, Presenter, RealTimeDataListener {

    public static final String TAG = "y8";

    @NonNull
    public RealTimeInfo currentData = RealTimeInfo.EMPTY;

    public final RealTimeView realTimeView;
    public RealTimeManager realTimeManager;
    public Dismissible crowdingWarning;
    /**
     * Set from the floor index by the ResultListener callbacks; only users whose floor id equals
     * it reach the view.
     */
    public String floorIdentifier = "";
    public boolean requestingUpdates;
    public GeofenceDistancingTracker geofenceHelper;
    public List<RealTimeDataListener> realTimeListeners = new ArrayList<>();

    public AppPreferences settings;

    @Nullable
    public Location currentLocation;

    public RealTimePresenter(PoisCallback view, RealTimeView realTimeView, RealTimeManager realTimeManager, AppPreferences settings, Dismissible crowdingWarning) {
        super(view);
        this.realTimeView = realTimeView;
        this.realTimeManager = realTimeManager;
        this.crowdingWarning = crowdingWarning;
        this.settings = settings;
        this.geofenceHelper = new GeofenceDistancingTracker(new GeofenceListener() {
            @Override
            public void onGeofence(Geofence geofence) {
            }
        });
    }

    public final void notifyRealTimeListeners(RealTimeData data) {
        for (RealTimeDataListener listener : realTimeListeners) {
            listener.onRealTimeData(data);
        }
    }

    public final synchronized void startRealTimeUpdates(String buildingIdentifier) {
        // Set before the request so that notifyDataChanged does not drop the first response.
        requestingUpdates = true;

        Building building = new Building.Builder()
                .identifier(buildingIdentifier)
                .build();

        // Polls every 3 seconds when safety-distance checking is on and every 5 seconds otherwise,
        // giving the crowding check fresher positions.
        int pollTime = settings.isCheckSafetyDistance() ? 3000 : 5000;
        final RealTimeRequest request = new RealTimeRequest.Builder()
                .building(building)
                .pollTimeMs(pollTime)
                .build();

        realTimeManager.requestRealTimeUpdates(request, new RealTimeListener() {

            @Override
            public void onUserLocations(RealTimeData realTimeData) {
                notifyRealTimeListeners(realTimeData);
                geofenceHelper.setLocations(removeSelfLocation(realTimeData));
                updateData(toRealTimeSnapshot(realTimeData, buildingIdentifier));
            }

            @Override
            public void onError(es.zaltaren.sdk.error.Error error) {
                new StringBuilder().append("Error processing real time").append(error);
            }
        });
    }

    /**
     * Removes the first location whose device id equals this device's id, compared as text, and
     * returns the same list. Stopping right after the removal keeps the for-each from advancing
     * over a list it has just changed.
     */
    public final List<Location> removeSelfLocation(RealTimeData realTimeData) {
        List<Location> locations = realTimeData.getLocations();

        // Remove our own device ID
        for (Location location : locations) {
            if (location.getDeviceId().equals(String.valueOf(ZaltarenSdk.getDeviceID()))) {
                locations.remove(location);
                break;
            }
        }
        return locations;
    }

    /**
     * Drops only the first entry matching this device, stores the snapshot as currentData, then
     * pushes the floor-filtered users to the view.
     */
    public final void updateData(RealTimeInfo realTimeInfo) {
        // Remove our own device ID:
        for (PositionInfo positionInfo : realTimeInfo.getUsers()) {
            if (positionInfo.getId().equals(String.valueOf(ZaltarenSdk.getDeviceID()))) {
                realTimeInfo.getUsers().remove(positionInfo);
                break;
            }
        }

        currentData = realTimeInfo;
        notifyDataChanged(realTimeInfo);
    }

    public final synchronized void notifyDataChanged(RealTimeInfo realTimeInfo) {
        // Are we still getting updates from the real time?
        if (!requestingUpdates) return;

        // Example: with floorIdentifier "2" and users on floors "1", "2" and "2", the view
        // receives the two users on floor "2".
        List<PositionInfo> usersOnFloor = new ArrayList<PositionInfo>();
        for (PositionInfo item : realTimeInfo.getUsers()) {
            if (item.getFloorId().equals(floorIdentifier)) {
                usersOnFloor.add(item);
            }
        }
        view.onPoisLoaded(usersOnFloor);
    }

    /**
     * Resets polling and crowding state and signals the view through onError; with currentLocation
     * null again, the next indoor location starts polling anew.
     */
    public final synchronized void stopRealTimeUpdates() {
        requestingUpdates = false;
        realTimeManager.removeRealTimeUpdates();
        currentLocation = null;
        currentData = RealTimeInfo.EMPTY;
        resetCrowdState();
        view.onError();

    }


    /**
     * Re-filters the stored snapshot at once, so the view switches floors without waiting for the
     * next poll.
     */
    public final void setFloorIdentifier(String floorIdentifier) {
        this.floorIdentifier = floorIdentifier;
        notifyDataChanged(currentData);
    }

    public final void resetCrowdState() {
        lastUpdateTime = 0;
        pending = false;
        inCrowdedArea = false;
        crowdedSince = 0;
    }

    public final void checkCrowded(Location location) {
        // Skips the check when no users are known, within 30 seconds of the last markUpdate, or
        // while a dismissal is pending. Example: a markUpdate at 100000 ms blocks checks until
        // 130000 ms.
        if (currentData.getUsers().isEmpty() || System.currentTimeMillis() < lastUpdateTime + 30 * 1000 || pending) {
            return;
        }

        int numClose = 0;
        // Counts users on the same floor who are closer than the minimum safe distance.
        for (PositionInfo poi : currentData.getUsers()) {
            boolean sameFloor = poi.getFloorId().equals(location.getFloorIdentifier());
            if (!sameFloor) {
                continue;
            }

            double distance = distanceTo(location, new CartesianCoordinate(poi.getX(), poi.getY()));
            if (distance < settings.getMinSafeDistance()) {
                numClose++;
            }
        }

        // Crowded means strictly more close users than the allowed maximum. With a maximum of 3,
        // four close users count as crowded and three do not.
        if (numClose > settings.getMaxClosePeople()) {
            // After more than 5 seconds of crowding, the warning is dismissed and pending blocks
            // further checks until markUpdate. Example: a crowd first seen at 10000 ms sets
            // crowdedSince, and a still-crowded location timed 15001 ms triggers the dismissal.
            if (inCrowdedArea && location.getTime() > (crowdedSince + 5000)) {
                pending = true;
                crowdingWarning.dismiss();
                inCrowdedArea = false;
                crowdedSince = 0;
            } else {
                inCrowdedArea = true;
                // The first crowded reading sets the start time; later readings keep it.
                if (crowdedSince == 0) {
                    crowdedSince = System.currentTimeMillis();
                }
            }
        } else {
            // Any uncrowded reading resets the timer, so the 5 seconds must be continuous.
            crowdedSince = 0;
            inCrowdedArea = false;
        }
    }


    /**
     * Crowding state: markUpdate and the dismissal path set lastUpdateTime and pending, while
     * inCrowdedArea and crowdedSince time a continuous crowd. resetCrowdState puts all four back
     * to zero or false.
     */
    public long lastUpdateTime = 0;
    public boolean pending = false;
    public boolean inCrowdedArea = false;
    public long crowdedSince = 0;

    public final double distanceTo(Location location, CartesianCoordinate cartesianCoordinate) {
        return location.getCartesianCoordinate().distanceTo(cartesianCoordinate);
    }

    @Override
    public void positioningModuleDidStartPositioningInBuilding(BuildingState building) {

    }

    @Override
    public void positioningModuleDidCenteredBuilding(BuildingState buildingState) {

    }

    @Override
    public void positioningModuleStartReloadPositioningData() {

    }

    @Override
    public void onLocationUpdate(Location location) {
        // While polling, the crowding check and the geofence tracker run on every location, before
        // the start-up logic below.
        if (requestingUpdates && settings.isCheckSafetyDistance()) {
            checkCrowded(location);
            geofenceHelper.onLocationUpdate(location);
        }


        // No polling starts while the feature flag is off or getMode returns 1 for the real-time
        // mode.
        if (!FeatureFlags.isEnabled() || realTimeView.getMode(RealTimeView.Mode.REALTIME_MODE) == 1) {
            return;
        }

        if (location.isOutdoor()) {
            return;
        }

        if (currentLocation != null) {
            //we've already started getting updates
            return;
        }

        // Stopping first clears any earlier polling and crowd state before polling this building.
        stopRealTimeUpdates();
        this.currentLocation = location;
        startRealTimeUpdates(location.getBuildingIdentifier());

        // Each time polling starts, the geofences are rekeyed by floor identifier and the
        // threshold is read again from settings.
        Map<Floor, List<Geofence>> map = BuildingRepository.getInstance().getGeofences(location.getBuildingIdentifier());

        geofenceHelper.setFloorGeofences(groupGeofencesByFloor(map));
        geofenceHelper.setThreshold(settings.getGeofenceMaxClosePeople());
    }

    @Override
    public void onPositioningStopped() {
        stopRealTimeUpdates();
    }

    @Override
    public void onComputePosition() {

    }

    @Override
    public void onUserNotInBuilding() {

    }

    @Override
    public void onPairChanged(FloorItem oldFloor, FloorItem newFloor, BuildingState building) {
        // The floor index in text form serves as the floor identifier; for example, index 3
        // selects users whose floor id is "3".
        setFloorIdentifier(String.valueOf(newFloor.index));

    }

    @Override
    public void onItemsShown(List<FloorItem> levels, BuildingState currentBuilding, @Nullable DoneListener listener) {
        // Takes the building's selected floor, then completes the optional done listener.
        setFloorIdentifier(String.valueOf(currentBuilding.getSelectedFloor().index));
        if (listener != null) {
            listener.onDone();
        }
    }

    @Override
    public void onEventSelected(LevelInfo selected, BuildingState buildingInfo) {

    }

    @Override
    public void onResultSelected(SavedMapPoint item, BuildingState buildingInfo) {

    }

    @Override
    public void onRealTimeData(RealTimeData data) {

    }

    /**
     * Rekeys the map by floor identifier; if two floors share an identifier, the entry met later
     * in iteration replaces the earlier one.
     */
    public final Map<String, List<Geofence>> groupGeofencesByFloor(Map<Floor, List<Geofence>> map) {
        Map<String, List<Geofence>> result = new HashMap<>();
        for (Map.Entry<Floor, List<Geofence>> entry : map.entrySet()) {
            result.put(entry.getKey().getIdentifier(), entry.getValue());
        }
        return result;
    }

    /**
     * Builds one PositionInfo per location, with x, y and floor from the location's position and
     * the bearing in radians, and stamps the snapshot with the current time.
     */
    public RealTimeInfo toRealTimeSnapshot(RealTimeData realTimeData, String buildingId) {

        List<PositionInfo> users = new ArrayList<>();
        for (Location targetDevice : realTimeData.getLocations()) {
            PositionInfo device = new PositionInfo(targetDevice.getDeviceId(),
                    targetDevice.getCoordinate().getLatitude(), targetDevice.getCoordinate().getLongitude(),
                    targetDevice.getPosition().getCartesianCoordinate().getX(), targetDevice.getPosition().getCartesianCoordinate().getY(),
                    targetDevice.getBearing().radians(),
                    targetDevice.getPosition().getFloorIdentifier());
            users.add(device);
        }
        return new RealTimeInfo(buildingId, users, System.currentTimeMillis());

    }

    public void addRealTimeListener(RealTimeDataListener realTimeDataListener) {
        realTimeListeners.add(realTimeDataListener);
    }

    /**
     * Clears pending and starts the 30-second cooldown that checkCrowded waits for.
     */
    public void markUpdate() {
        lastUpdateTime = System.currentTimeMillis();
        pending = false;
    }
}
