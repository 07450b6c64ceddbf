/*
 * Keeps a level picker view in step with the floors of the current building held by
 * BuildingRepository. Floor lists come from RouteLoader through a callback and are pushed to the
 * view on the main thread, while a user pick goes through onLevelSelected, which updates and saves
 * the building, refreshes the view and reports the change through resultDispatcher. Location
 * updates set each floor's hidden flag from the user's indoor floor identifier. Requests to show a
 * POI, marker or saved point on another floor switch floor first and dispatch the display 300 ms
 * later. The presenter registers with ActiveBuildingManager when built and unregisters in
 * onMapDestroyed.
 */
package es.zaltaren.maps.internal;

import android.os.Handler;

import androidx.annotation.Nullable;

import es.zaltaren.maps.library.R;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.wayfinding.actions.ActionType;

import java.util.List;

/**
 * Presenter for the level picker. It keeps the view in step with the current building, the
 * positioning state and floor selection, and passes floor changes on to the listeners held by
 * resultDispatcher.
 */
public class LevelPickerPresenter implements PositioningListener, PoiListener, MapEventsListener,
        ActiveBuildingManager.ActiveBuildingListener, MapLifecycleListener, LevelPickerListener, MapListener {

    /**
     * Converters between the repository models (BuildingState, FloorItem, PlaceItem) and the
     * display objects the view and listeners take; they are reused for every conversion.
     */
    public final LevelConverter levelMapper = new LevelConverter();
    public final ItemMapper itemMapper = new ItemMapper();
    public final BuildingConverter buildingMapper = new BuildingConverter();
    public final PoiMapper poiMapper = new PoiMapper();

    /**
     * Every ResultListener passed to the set...Presenter and addResultListener methods lands here,
     * and floor changes, level lists and POI displays are all dispatched through it.
     */
    public final ListenerDispatcher resultDispatcher = new ListenerDispatcher();

    public final LevelPickerView view;
    public final LocationProvider locationProvider = LocationProvider.getInstance();
    public final RouteLoader levelsRetriever;
    public final ActiveBuildingManager activeBuildingNotifier;
    public MapState mapState = MapState.getInstance();

    /**
     * While true, onLevelSelected returns at once, so taps on the picker and the floor switches
     * made by selectFloor, routeToFloor and selectFloorByIdentifier are all ignored.
     */
    public boolean levelPickerDisabled = false;


    public LevelPickerPresenter(LevelPickerView view) {
        this.activeBuildingNotifier = ActiveBuildingManager.getInstance();

        this.view = view;
        BuildingRepository repository = BuildingRepository.getInstance();

        this.levelsRetriever = new RouteLoader(repository);
        new ActiveBuildingPresenter(repository);

        // Registers for active-building events, which drive showing and hiding the picker. The
        // registration is removed again in onMapDestroyed.
        activeBuildingNotifier.addListener(this);
    }

    /**
     * With expanded true the loaded levels are also dispatched to the result listeners and
     * doneListener fires only through the countdown listener; with false only the view is updated
     * and doneListener is called straight away, if given.
     */
    public final void loadLevels(final boolean expanded,@Nullable final DoneListener doneListener) {
        levelsRetriever.loadRoutes(new RouteLoader.RoutesCallback() {
            @Override
            public void onRoutesLoaded(final BuildingState building, final List<FloorItem> levels) {
                // Levels are only pushed when the view has content, since the error path needs it
                // for string resources. The scroll below runs either way, posted after them.
                if (view.getContent() != null) {
                    MainThreadExecutor.getInstance().post(levelsRunnable(building, levels, expanded, doneListener));
                }
                MainThreadExecutor.getInstance().post(() -> view.scrollToSelectedLevel(buildingMapper.convert(building)));
            }

            @Override
            public void onError() {
                if (view.getContent() != null) {
                    // The message is read from the view's content when the error arrives; with no
                    // content nothing is posted and the view gets no error.
                    MainThreadExecutor.getInstance().post(errorRunnable(view.getContent().getString(R.string.zaltaren_error_retrieving_levels)));
                }
            }
        });
    }

    /**
     * Builds the work that loadLevels posts to the main thread, so the view is only touched there.
     */
    public final Runnable levelsRunnable(
            final BuildingState building,
            final List<FloorItem> levels,
            final boolean isExpanded,
            @Nullable final DoneListener doneListener) {
        return () -> {
            view.onLevelsFromActiveBuilding(
                    buildingMapper.convert(building),
                    levelMapper.toDtoList(levels));

            // In expanded mode, completion is reported through a CountdownDoneListener wrapping
            // doneListener and resultDispatcher. Otherwise doneListener, if given, is called right
            // after the view update.
            if(isExpanded){
                CountdownDoneListener countdownListener = new CountdownDoneListener(doneListener, resultDispatcher);
                resultDispatcher.dispatchPositionsList(levels, building, countdownListener);
            }else if(doneListener != null){
                doneListener.onDone();
            }
        };
    }

    public final Runnable errorRunnable(final String message) {
        return () -> {
            view.onErrorRetrievingLevels(message);
        };
    }

    /**
     * None of the setters below removes a listener set before; each one only adds another to
     * resultDispatcher.
     */
    public void addResultListener(ResultListener listener) {
        resultDispatcher.addListener(listener);
    }

    public void setPoiPresenter(ResultListener poiPresenter) {
        addResultListener(poiPresenter);
    }

    public void setRealtimePresenter(ResultListener realtimePresenter) {
        addResultListener(realtimePresenter);
    }

    public void setMapPresenter(ResultListener mapPresenter) {
        addResultListener(mapPresenter);
    }

    public void setUserInteractionsDelegate(ResultListener userInteractionsDelegate) {
        addResultListener(userInteractionsDelegate);
    }

    public void setPositioningPresenter(ResultListener positioningPresenter) {
        addResultListener(positioningPresenter);
    }

    /**
     * Always loads in expanded mode, so the levels also reach the result listeners.
     */
    public void loadLevelsWithCallback(@Nullable final DoneListener doneListener) {
        loadLevels(true,doneListener);
    }

    /*
     * LevelPickerListener
     */

    @Override
    public void onLevelSelected(LevelDisplay levelDTO) {
        if(levelPickerDisabled){
            return;
        }
        /*
         * If level is already selected, ignore call.
         */
        if(mapState.getSelectedFloorId().equals(String.valueOf(levelDTO.levelId))){
            ActionCallbackRegistry.getInstance().unregister(ActionType.ACTION_SELECT_FLOOR);
            return;
        }
        BuildingRepository repository = BuildingRepository.getInstance();
        BuildingState building = repository.getCurrentBuilding();
        if (building == null) {
            return;
        }
        List<FloorItem> items = building.floors;
        if (items == null) {
            return;
        }

        // The previous floor is read before selectFloor changes it, because it is passed on to
        // dispatchPositionChange at the end.
        FloorItem selectedFloor = building.getSelectedFloor();
        FloorItem nextFloor = itemMapper.mapItem(levelDTO);
        building.selectFloor(selectedFloor,nextFloor);

        // floorNumber stays empty when there is no last location or it is outdoor, and no
        // String.valueOf(index) is empty, so every floor then gets hidden false. With indoor
        // identifier "2", only the floor with index 2 gets hidden true.
        String floorNumber = "";
        Location location = locationProvider.getLastLocation();
        if (location != null && location.isIndoor()) {
            floorNumber = location.getFloorIdentifier();
        }

        for (FloorItem floor : items) {
            floor.hidden = floorNumber.equals(String.valueOf(floor.index));
        }

        // Saved before the view refresh so that later getCurrentBuilding calls see the new
        // selection and hidden flags.
        repository.saveBuilding(building);
        view.onLevelsFromActiveBuilding(buildingMapper.convert(building), levelMapper.toDtoList(items));
        view.scrollToSelectedLevel(buildingMapper.convert(building));

        FloorItem next = this.itemMapper.mapItem(levelDTO);
        // Listeners get the floor selected before this call, the new one mapped from levelDTO, and
        // the updated building.
        this.resultDispatcher.dispatchPositionChange(selectedFloor, next, building);
    }

    /*
     * PositioningListener
     */

    @Override
    public void positioningModuleDidStartPositioningInBuilding(BuildingState building) {
        // Positioning events reload the levels without expanding and with no completion callback.
        loadLevels(false,null);
    }

    /**
     * The building argument is not used; RouteLoader decides which building's levels are loaded.
     */
    public void reloadLevels(@Nullable final BuildingState building) {
        loadLevels(false,null);
    }

    @Override
    public void positioningModuleDidCenteredBuilding(BuildingState building) {
        loadLevels(false,null);
    }

    @Override
    public void positioningModuleStartReloadPositioningData() {}

    @Override
    public void onComputePosition() {}

    /**
     * Same hidden-flag update as in onLevelSelected but without changing the selection or
     * scrolling; location is dereferenced, so it must not be null.
     */
    @Override
    public void onLocationUpdate(Location location) {
        String floorNumber = "";
        if (location.isIndoor()) {
            floorNumber = location.getFloorIdentifier();
        }
        BuildingRepository repository = BuildingRepository.getInstance();
        BuildingState building = repository.getCurrentBuilding();
        if (building == null) {
            return;
        }
        List<FloorItem> items = building.floors;
        if (items == null) {
            return;
        }
        for (FloorItem floor : items) {
            floor.hidden = floorNumber.equals(String.valueOf(floor.index));
        }

        repository.saveBuilding(building);
        view.onLevelsFromActiveBuilding(buildingMapper.convert(building), levelMapper.toDtoList(items));
    }

    @Override
    public void onPositioningStopped() {
        // The reload posts its own scroll later; this one scrolls at once with the building as it
        // is now, and is skipped when there is none.
        reloadLevels(null);
        BuildingState building = BuildingRepository.getInstance().getCurrentBuilding();
        if(building == null){
            return;
        }
        view.scrollToSelectedLevel(buildingMapper.convert(building));

    }

    @Override
    public void onUserNotInBuilding() {}

    /*
     * PoiListener
     */

    public void setLevelPickerDisabled(boolean levelPickerDisabled) {
        this.levelPickerDisabled = levelPickerDisabled;
    }

    @Override
    public void showPoi(int poiId, int floorId, BuildingState building, boolean reselected) {}

    @Override
    public void setPoiVisible(int id, boolean visible) {}

    @Override
    public void lock() {}

    @Override
    public void removePoi(int id) {}

    @Override
    public void updateCustomSavedPoi(int id) {}

    /*
     * MapEventsListener
     */

    @Override
    public void onMapInteraction() {}

    @Override
    public void onMapClicked() {}

    /*
     * ActiveBuildingListener
     */

    @Override
    public void onActiveBuildingChange(String buildingIdentifier) {
        // A new active building triggers an expanded load with no callback and shows the picker
        // right away, before the levels arrive.
        loadLevelsWithCallback(null);
        view.showLevelPicker();
    }

    @Override
    public void onNoActiveBuilding() {
        view.hideLevelPicker();
    }

    @Override
    public void onMapStarted() {}

    @Override
    public void onMapDestroyed() {
        // Pairs with the addListener call in the constructor, so the manager no longer reaches
        // this presenter after the map is gone.
        activeBuildingNotifier.removeListener(this);
    }

    @Override
    public void onMapPaused() {}

    /*
     * MapLifecycleListener
     */

    @Override
    public void neverShowLevelPicker(boolean neverShow) {
        view.neverShowLevelPicker(neverShow);
    }

    @Override
    public void onBuildingSelected(Level building) {

    }

    /**
     * Clears the busy flag on MapState before switching floor. The building is read from the
     * repository at call time.
     */
    public final void handleFloorRequest(LevelInfo level){
        BuildingState building = BuildingRepository.getInstance().getCurrentBuilding();
        MapState.getInstance().setBusy(false);
        selectFloor(building, level);
    }

    @Override
    public void onPoiSelected(LevelInfo poiDTO) {
        handleFloorRequest(poiDTO);
    }

    @Override
    public void onCustomPoiSelected(SavedMapPoint poiDTO) {
        BuildingState building = BuildingRepository.getInstance().getCurrentBuilding();
        MapState.getInstance().setBusy(false);

        routeToFloor(building,poiDTO);
    }

    /**
     * The marker is turned into a LevelInfo by poiMapper and then takes the same path as a
     * selected POI.
     */
    public void onMarkerSelected(PlaceItem markerDTO) {
        handleFloorRequest(poiMapper.toPoi(markerDTO));
    }

    @Override
    public void onPlaceShown(BuildingState building) {}

    @Override
    public void onGoInside(BuildingState building) {}

    @Override
    public void onMapReset() {}

    @Override
    public void onLoadingChanged(boolean loading) {
        view.onInfoModuleStateChange(loading);
    }

    /**
     * If the POI is on the selected floor, it is displayed at once. Otherwise the floor is
     * switched through onLevelSelected and the display is dispatched 300 ms later on a Handler
     * bound to the calling thread's Looper, e.g. selected index 1 and POI floor 3 select floor 3
     * first. If either floor is not found, nothing happens. When the picker is disabled, the
     * switch is skipped but the delayed display still runs.
     */
    public final void selectFloor(BuildingState building, LevelInfo poiDTO){

        FloorItem selectedFloor = building.getSelectedFloor();
        FloorItem nextFloor = building.findFloor(poiDTO.getFloorNumber());

        if(selectedFloor != null &&
                nextFloor != null){
            if(selectedFloor.index == poiDTO.getFloorNumber()){
                this.resultDispatcher.dispatchDisplay(poiDTO,building);
            }else{
                onLevelSelected(levelMapper.toDto(nextFloor));
                new Handler().postDelayed(() -> LevelPickerPresenter.this.resultDispatcher.dispatchDisplay(poiDTO,building),
                        300L);
            }
        }
    }

    /**
     * Same flow as selectFloor for a saved map point, keyed on its level id and ending in
     * dispatchEvent instead of dispatchDisplay.
     */
    public final void routeToFloor(BuildingState building, SavedMapPoint poiDTO){

        FloorItem selectedFloor = building.getSelectedFloor();
        FloorItem nextFloor = building.findFloor(poiDTO.getLevelId());

        if(selectedFloor != null &&
                nextFloor != null){
            if(selectedFloor.index == poiDTO.getLevelId()){
                this.resultDispatcher.dispatchEvent(poiDTO,building);
            }else{
                onLevelSelected(levelMapper.toDto(nextFloor));
                new Handler().postDelayed(() -> LevelPickerPresenter.this.resultDispatcher.dispatchEvent(poiDTO,building),
                        300L);
            }
        }
    }

    /**
     * Picks the first floor whose index as a string equals floorIdentifier, e.g. "2" matches index
     * 2; with no match, no building or no floors, nothing happens.
     */
    public void selectFloorByIdentifier(String floorIdentifier) {
        BuildingState building = BuildingRepository.getInstance().getCurrentBuilding();
        if (building == null) {
            return;
        }
        List<FloorItem> items = building.floors;
        if (items == null) {
            return;
        }

        for (FloorItem floor : items) {
            if(floorIdentifier.equals(String.valueOf(floor.index))){
                onLevelSelected(levelMapper.toDto(floor));
                break;
            }
        }
    }
}
