/*
 * Process-wide building cache that answers CurrentBuildingProvider requests from a local store and
 * falls back to a remote source when the store reports an error. Callers see buildings as
 * BuildingState, while the store keeps MarkerState: reverseMapper converts on the way in and
 * entityMapper on the way out. Successful loads through loadBuildings and loadBuilding notify the
 * registered OnLoadBuildingsListener objects, and data fetched remotely is written back to the
 * store. setMapConfig must run before setCommunicationManager, because the remote source is built
 * from the config set at that moment. Until setCommunicationManager runs, every fallback and
 * refresh reports onError.
 */
package es.zaltaren.maps.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import es.zaltaren.sdk.communication.CommunicationManager;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.Geofence;
import es.zaltaren.wayfinding.OnLoadBuildingsListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BuildingRepository implements CurrentBuildingProvider<BuildingState> {

    public static final BuildingRepository INSTANCE = new BuildingRepository();
    public static final String LISTENER_NAME = OnLoadBuildingsListener.class.getName();

    public final BuildingStore store;
    public final Registry geofenceStore;
    public final RouteMapper entityMapper;
    public final MarkerStateMapper reverseMapper;
    public final MappingService geofenceMapper;
    public List<OnLoadBuildingsListener> listeners;
    /**
     * Gate for notifyBuildingsLoaded: listeners hear about a list only when its replaceIfChanged
     * returns true.
     */
    public ListChangeDetector buildingsFilter;
    /**
     * Stays null until setCommunicationManager runs, and every fallback path checks it before use.
     */
    public ItemRepository remoteSource;
    public AppPreferences mapConfig;


    public BuildingRepository() {

        LocationProvider.getInstance();

        // A copy-on-write list lets the notify loops iterate while listeners are added or removed,
        // even from inside a callback.
        this.listeners = new CopyOnWriteArrayList<>();
        this.store = new BuildingStore();
        this.geofenceStore = new Registry();
        this.geofenceMapper = new MappingService();
        this.entityMapper = new RouteMapper();
        this.reverseMapper = new MarkerStateMapper();
        this.buildingsFilter = new ListChangeDetector();
    }


    public static BuildingRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Gives a listener the cached buildings right away. A null or empty cache sends nothing, so
     * the listener waits for the next load.
     */
    public final void deliverCurrentBuildings(OnLoadBuildingsListener listener) {
        List<BuildingState> currentBuildings = getBuildings();

        if (currentBuildings != null && !currentBuildings.isEmpty()) {
            listener.onBuildingsLoaded(BuildingStateMapper.extractBuildings(currentBuildings));
        }

    }

    /**
     * If an entry with the same id is stored, only selected index, items, poiSelection,
     * outdoorPois and events are copied onto it, and the merged entry is returned. Otherwise the
     * input is stored and returned unchanged.
     */
    public final synchronized BuildingState mergeAndStore(BuildingState current) {
        MarkerState converted = this.reverseMapper.toMarkerState(current);
        MarkerState existing = this.store.findById(current.buildingId);

        if (existing != null) {
            existing.setSelectedIndex(converted.getSelectedIndex());
            existing.items = converted.items;
            existing.poiSelection = converted.poiSelection;
            existing.outdoorPois = converted.outdoorPois;
            existing.events = converted.events;
            this.store.upsert(existing);
            // Returns a new conversion of the merged stored entry, so the caller sees the stored
            // fields that the fetched building did not replace.
            return this.entityMapper.toMapRoute(existing);
        } else {
            this.store.upsert(converted);
            return current;
        }
    }

    public final void notifyBuildingsLoaded(List<BuildingState> buildings) {
        // With no listeners the filter is never consulted, so a list loaded while nobody listens
        // is not passed to replaceIfChanged.
        if (listeners.isEmpty()) return;

        if (this.buildingsFilter.replaceIfChanged(buildings)) {
            // The Building list is extracted once and the same list is handed to every listener.
            List<Building> currentBuildings = BuildingStateMapper.extractBuildings(buildings);
            for (OnLoadBuildingsListener listener : listeners) {
                listener.onBuildingsLoaded(currentBuildings);
            }
        }
    }

    public final void notifyBuildingLoaded(BuildingState building) {
        // There is no change filter here, so every single-building load reaches every listener.
        if (listeners.isEmpty()) return;

        for (OnLoadBuildingsListener listener : listeners) {
            listener.onBuildingLoaded(building.building);
        }
    }

    /**
     * Called by FloorFallbackCallback with the freshly fetched item, before it is merged.
     * getGeofences later reads the result back by building id.
     */
    public final void storeGeofences(MarkerState item) {
        FloorGeofences floorGeofences = this.geofenceMapper.mapToIdentifier(item);
        this.geofenceStore.put(floorGeofences);
    }

    public void addListener(OnLoadBuildingsListener listener) {
        // A listener already present is neither added again nor sent the cached buildings a second
        // time.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            deliverCurrentBuildings(listener);
        }
    }

    public void removeListener(OnLoadBuildingsListener listener) {
        listeners.remove(listener);
    }

    public void setMapConfig(AppPreferences mapConfig) {
        this.mapConfig = mapConfig;
    }

    public void setCommunicationManager(@NonNull CommunicationManager communicationManager) {
        // ItemService receives mapConfig as it is at this moment, and a later setMapConfig does
        // not reach it.
        ItemService itemService = new ItemService(communicationManager, mapConfig);
        remoteSource = new ItemRepository(itemService);
    }

    @Nullable
    @Override
    public BuildingState getBuilding(int identifier) {
        MarkerState item = this.store.findById(identifier);
        if (item != null) {
            return this.entityMapper.toMapRoute(item);
        } else {
            return null;
        }
    }

    @Override
    public synchronized void getBuilding(final int identifier, DataCallback<BuildingState> callback) {
        MarkerState item = this.store.findById(identifier);

        // A missing id reports onError straight away, with no remote fallback, unlike
        // loadBuilding.
        if (item == null) {
            callback.onError();
        } else {
            BuildingState entity = this.entityMapper.toMapRoute(item);
            callback.onSuccess(entity);
        }
    }

    @Override
    public synchronized void saveBuildings(List<BuildingState> buildings) {
        List<MarkerState> tracked = this.reverseMapper.toMarkerStates(buildings);
        this.store.replaceAll(tracked);
    }

    public synchronized void upsertBuilding(BuildingState building) {
        MarkerState tracked = this.reverseMapper.toMarkerState(building);
        this.store.upsert(tracked);
    }

    public synchronized List<BuildingState> getBuildings() {
        List<MarkerState> tracked = this.store.getAll();
        return this.entityMapper.toMapRoutes(tracked);
    }

    @Override
    public synchronized BuildingState getActiveBuilding() {
        // ActiveBuildingManager keeps the id as a String. A non-numeric id makes Integer.parseInt
        // throw NumberFormatException here.
        String activeBuildingId = ActiveBuildingManager.getInstance().getActiveBuildingId();
        
        if (activeBuildingId == null) {
            return null;
        }
        
        return getBuilding(Integer.parseInt(activeBuildingId));
    }

    @Nullable
    public synchronized BuildingState getCalibratingBuilding() {
        // Returns null when findCalibrating finds nothing, otherwise the converted entry.
        MarkerState item = this.store.findCalibrating();

        if (item == null) {
            return null;
        } else {
            return this.entityMapper.toMapRoute(item);
        }
    }

    @Override
    public synchronized void loadBuildings(final DataCallback<List<BuildingState>> callback) {

        // The store is read first. BuildingsLoadCallback turns a store error into a remote fetch.
        this.store.getAllWithCallback(new BuildingsLoadCallback(this, callback));
    }

    /**
     * Bridges a store read to the caller. On success it converts the list, delivers it and then
     * notifies listeners. On error it tries remoteSource when one is set.
     */
    private static class BuildingsLoadCallback implements BuildingsCallback {

        private final BuildingRepository repository;
        private final DataCallback<List<BuildingState>> callback;

        BuildingsLoadCallback(BuildingRepository repository, DataCallback<List<BuildingState>> callback) {
            this.repository = repository;
            this.callback = callback;
        }

        @Override
        public void onBuildingsLoaded(List<MarkerState> items) {
            List<BuildingState> collection = this.repository.entityMapper.toMapRoutes(items);
            this.callback.onSuccess(collection);
            // The caller receives the list before the listeners are notified.
            this.repository.notifyBuildingsLoaded(collection);
        }

        @Override
        public void onError() {

            // With no remote source the store error is final for the caller.
            if (this.repository.remoteSource == null) {
                this.callback.onError();
            } else {
                this.repository.remoteSource.fetchItems(new BuildingsFallbackCallback(this));
            }
        }

        private static class BuildingsFallbackCallback implements BuildingsCallback {

            private final BuildingsLoadCallback loadCallback;

            BuildingsFallbackCallback(BuildingsLoadCallback loadCallback) {
                this.loadCallback = loadCallback;
            }

            @Override
            public void onBuildingsLoaded(List<MarkerState> items) {
                List<BuildingState> collection = this.loadCallback.repository.entityMapper.toMapRoutes(items);
                // Remote results are saved before delivery, so a later store read returns them
                // without another fetch.
                this.loadCallback.repository.saveBuildings(collection);
                this.loadCallback.callback.onSuccess(collection);
                this.loadCallback.repository.notifyBuildingsLoaded(collection);
            }

            @Override
            public void onError() {
                this.loadCallback.callback.onError();
                // Runs after the caller has already been told about the error.
                this.loadCallback.repository.onRequestCancelled();
            }
        }

    }


    /**
     * Unlike loadBuildings this skips the store and calls cancelAll before fetching. On success it
     * saves and delivers the list but notifies no listeners.
     */
    public synchronized void refreshBuildings(final DataCallback<List<BuildingState>> callback) {
        if (this.remoteSource == null) {
            callback.onError();
        } else {
            this.remoteSource.cancelAll();
            this.remoteSource.fetchItems(new BuildingsCallback() {
                @Override
                public void onBuildingsLoaded(List<MarkerState> items) {
                    List<BuildingState> collection = entityMapper.toMapRoutes(items);
                    saveBuildings(collection);
                    callback.onSuccess(collection);
                }

                @Override
                public void onError() {
                    callback.onError();
                }
            });
        }
    }

    @Override
    public synchronized void clear() {
        // Also calls cancel on the remote source when one is set. Listeners are not told.
        this.store.clear();

        if (this.remoteSource != null) {
            this.remoteSource.cancel();
        }
    }

    @Override
    public synchronized void loadBuilding(BuildingState item, DataCallback<BuildingState> callback) {
        MarkerState request = this.reverseMapper.toMarkerState(item);

        // The converted request is kept in FloorLoadCallback so that the fallback can fetch the
        // same item remotely.
        this.store.getBuildingFloors(request, new FloorLoadCallback(this, callback, request));
    }

    @Override
    public synchronized BuildingState getPendingBuilding() {
        // Returns null when findCalibrationPrepared finds nothing.
        MarkerState pending = this.store.findCalibrationPrepared();
        if (pending != null) {
            return this.entityMapper.toMapRoute(pending);
        } else {
            return null;
        }
    }

    @Override
    public void setMobile(boolean isMobile) {
    }

    /**
     * Loads one building's floors from the store. On a store error it fetches the same item from
     * remoteSource, stores its geofences, merges it into the stored entry and delivers the merged
     * result.
     */
    private static class FloorLoadCallback implements ItemListener {

        private final BuildingRepository repository;
        private final DataCallback<BuildingState> callback;
        private final MarkerState item;

        FloorLoadCallback(BuildingRepository repository, DataCallback<BuildingState> callback, MarkerState item) {
            this.repository = repository;
            this.callback = callback;
            this.item = item;
        }

        @Override
        public void onLoaded(MarkerState item) {
            BuildingState building = this.repository.entityMapper.toMapRoute(item);
            this.callback.onSuccess(building);
            this.repository.notifyBuildingLoaded(building);
        }

        @Override
        public void onError() {
            if (this.repository.remoteSource == null) {
                this.callback.onError();
            } else {
                this.repository.remoteSource.fetchItem(item, new FloorFallbackCallback(this));
            }
        }

        private static class FloorFallbackCallback implements ItemListener {

            private final FloorLoadCallback floorLoadCallback;

            FloorFallbackCallback(FloorLoadCallback floorLoadCallback) {
                this.floorLoadCallback = floorLoadCallback;
            }

            @Override
            public void onLoaded(MarkerState item) {
                this.floorLoadCallback.repository.storeGeofences(item);
                BuildingState loaded = this.floorLoadCallback.repository.entityMapper.toMapRoute(item);
                // The merged entry, not the raw fetched one, is what both the caller and the
                // listeners receive.
                BuildingState stored = this.floorLoadCallback.repository.mergeAndStore(loaded);
                this.floorLoadCallback.callback.onSuccess(stored);
                this.floorLoadCallback.repository.notifyBuildingLoaded(stored);
            }

            @Override
            public void onError() {
                this.floorLoadCallback.callback.onError();
                this.floorLoadCallback.repository.onRequestCancelled();
            }
        }

    }

    // Intentionally empty hook, called after a fallback request fails.
    public final void onRequestCancelled() {

    }

    public boolean isSessionActive() {
        // Reads LocationTracker instead of any state held in this repository.
        return LocationTracker.getInstance().isRunning();
    }

    public Map<Floor, List<Geofence>> getGeofences(String buildingId) {
        FloorGeofences floorGeofences = geofenceStore.get(buildingId);
        if (floorGeofences != null) {
            return floorGeofences.getGeofencesByFloor();
        } else {
            // An unknown building id gets a new empty map instead of null, so callers can iterate
            // without a null check.
            return new HashMap<>();
        }
    }

    @Override
    public void saveBuilding(BuildingState building) {
        upsertBuilding(building);
    }
}
