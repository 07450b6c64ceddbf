/*
 * The selection is kept in selectedPoi: null means none, 100000 means the custom point from a
 * long-press scan or a saved favourite, and any other value is a regular POI. Marker clicks pass
 * through BuildingLoader and FloorNavigator to updateUi, which updates the view and sends
 * visibility and item events before loadPoiInfo stores the new id. Map clicks, back presses and
 * building changes go through PoiResolver or PlaceValidator and end in selectPoi or
 * loadNavigationPoi, each of which clears the selection on success. The current building comes
 * from the BuildingRepository singleton.
 */
package es.zaltaren.maps.internal;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

import es.zaltaren.maps.library.R;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.wayfinding.navigation.Navigation;
import es.zaltaren.wayfinding.navigation.NavigationError;

import java.util.List;

/**
 * Drives the POI info view from map, positioning, navigation and building events, and forwards
 * selection changes to observers through poiDispatcher.
 */
public class MapPresenter implements MapEventListener, FavouritePositionListener, NavigationCallback, Presenter, ResultListener, PositioningListener, Validatable, ActiveBuildingManager.ActiveBuildingListener, CustomPoiListener, MapListener {

    /**
     * setInfoViewPresenter and the other set methods all just add their argument to this
     * dispatcher, so the role in their names makes no difference to what an observer receives.
     */
    public final MapEventDispatcher poiDispatcher = new MapEventDispatcher();

    public final PoiInfoView view;
    public final ActiveBuildingManager activeBuildingManager;
    public final ScanRequester scanRequester;
    public final PlaceSelector poiSelector;
    public final GeoPointMapper latLngMapper = new GeoPointMapper();

    public AppPreferences settings;
    public PointData customPoi;
    /**
     * Compared against the clicked id in updateUi, and replaced only afterwards by loadPoiInfo.
     */
    public Integer selectedPoi = null;
    public final LocationPermissionHelper permissions;

    public MapPresenter(PoiInfoView view, AppPreferences settings, LocationPermissionHelper permissionHelper) {
        this.view = view;
        this.settings = settings;
        this.permissions = permissionHelper;

        BuildingRepository store = BuildingRepository.getInstance();
        new ActiveBuildingPresenter(store);
        this.scanRequester = new ScanRequester(store);
        this.poiSelector = new PlaceSelector(store);
        this.activeBuildingManager = ActiveBuildingManager.getInstance();

        // Registering here makes each active-building change, or the loss of the active building,
        // rerun refreshOnBuildingChange.
        activeBuildingManager.addListener(this);
    }

    /**
     * False both when nothing is selected and for the custom point: null gives false, 100000 gives
     * false, and 42 gives true.
     */
    public final boolean hasSelectedRegularPoi() {
        boolean isRegularPoi;
        if (selectedPoi == null) {
            isRegularPoi = false;
        } else {
            isRegularPoi = selectedPoi != 100000;
        }
        return isRegularPoi;
    }

    /**
     * True for the custom point as well as for regular POIs.
     */
    public final boolean hasSelectedPoi() {
        boolean isSelected;
        if (selectedPoi == null) {
            isSelected = false;
        } else {
            isSelected = true;
        }
        return isSelected;
    }

    public void addListener(PoiListener listener) {
        poiDispatcher.addListener(listener);
    }

    public void setInfoViewPresenter(PoiListener infoViewPresenter) {
        addListener(infoViewPresenter);
    }

    public void setMapPresenter(PoiListener mapPresenter) {
        addListener(mapPresenter);
    }

    public void setRoutePresenter(PoiListener routePresenter) {
        addListener(routePresenter);
    }

    public void setPositioningPresenter(PoiListener positioningPresenter) {
        addListener(positioningPresenter);
    }

    public void setLevelPresenter(PoiListener levelPresenter) {
        addListener(levelPresenter);
    }

    public void setUserInteractionsDelegate(PoiListener userInteractionsDelegate) {
        addListener(userInteractionsDelegate);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        checkPositioningState();
    }

    @Override
    public void onPoiMarkerClick(int poiId, int floorId, int buildingId) {
        checkPoiAvailability(poiId, floorId, buildingId);
    }

    @Override
    public void onMapReady() {
    }

    public final void refreshOnBuildingChange() {
        // Hides the view first; when a current building exists, selectPoi then validates it and,
        // on success, clears the selection.
        view.hideInterface(true);
        BuildingState current = BuildingRepository.getInstance().getCurrentBuilding();
        if (current != null) {
            selectPoi(current.buildingId);
        }
    }

    @Override
    public void onCameraIdle() {
        // The info view stays up while a POI is selected, so moving the camera does not close it.
        if (!hasSelectedPoi()) {
            view.hideInterface(true);
        }
    }

    @Override
    public void onCameraMoved(float zoom, LatLng location, float bearing, float tilt, int reason) {
    }

    @Override
    public void onFloorVisibilityChanged(int floorId, boolean visible) {
    }

    @Override
    public void onFloorSelected(int floorId) {
    }

    @Override
    public void onBuildingLongClick(int floorId, int buildingId, LatLng latLng) {
        // selectPoi runs before the scan is requested, and the tapped LatLng is converted to a
        // GeoPoint for the ScanRequester.
        this.selectPoi(buildingId);
        GeoPoint location = latLngMapper.toPoint(latLng);
        scanRequester.requestScan(buildingId, floorId, location, new ScanRequester.ScanCallback() {
            @Override
            public void onResult(PointData point) {
                // The view can lose its context before the scan returns; the result is then
                // dropped and selectedPoi stays as it was.
                if (view.getPoiContext() == null) {
                    return;
                }
                // Marks the custom point, so hasSelectedPoi becomes true and hasSelectedRegularPoi
                // false.
                selectedPoi = 100000;
                view.update(view.getPoiContext().getString(R.string.zaltaren_custom_route), view.getPoiContext().getString(R.string.zaltaren_make_a_route_to_this_point));
                view.showUserInterface(true);
                view.showCreateCustomPoiButton(true);
                // Kept so onCreateCustomPoiPlaceholder can open the create dialog with this point.
                setCustomPoi(point);
            }

            @Override
            public void onError() {
            }
        });
    }

    public final void setCustomPoi(PointData point) {
        customPoi = point;
    }


    public final void updateUi(int poiId, int floorId, int buildingId, BuildingState current) {
        // hasSelectedRegularPoi is tested first, so selectedPoi is unboxed only when it is
        // non-null. With POI 7 selected, clicking 9 gives true and clicking 7 again gives false.
        boolean dispatchDeselect = hasSelectedRegularPoi() && selectedPoi != poiId;
        poiDispatcher.dispatchVisibilityEvent(buildingId, dispatchDeselect);
        if (poiId == 100000) {
            // The custom point's title comes from the building's poiSelection, which loadPoiInfo
            // fills just before this call. The subtitle joins the building name and floor
            // position, for example "Hall / Floor 2", so findFloor must find floorId here.
            view.update(current.poiSelection.getCustomPoi().getName(), current.buildingName + " / Floor " + current.findFloor(floorId).position);
            view.showEditCustomPoiButton();
        } else {
            view.update(current.getSelectedPoi().poi.getName(), current.buildingName + " / Floor " + current.findFloor(floorId).position);
            view.hideCustomPoiButtons();
        }
        view.showUserInterface(true);
        view.hideCreateCustomPoiButton(true);
        // Computed while selectedPoi still holds the previous id: clicking 7 with 7 selected gives
        // true, and clicking 9 with 7 selected gives false.
        boolean dispatchSelect = hasSelectedRegularPoi() && selectedPoi == poiId;
        poiDispatcher.dispatchItemEvent(poiId, floorId, current, dispatchSelect);
    }

    @Override
    public void hideCenterButton() {
    }

    @Override
    public void showCenterButton() {

    }

    @Override
    public void onStart() {
        // The preference key is read from a string resource; a missing value counts as global
        // positioning being off.
        boolean isGlobalPositioningEnabled = settings.getBooleanOrDefault(view.getPoiContext().getResources().getString(R.string.zaltaren_pref_global_positioning), false);
        boolean requiresLocation = permissions.isGpsRequired();
        boolean isGpsEnabled = permissions.isGpsEnabled(view.getPoiContext());
        // These checks apply only when location is required. With GPS off, global positioning
        // picks the location-services dialog and otherwise the coarse-location dialog; after that,
        // missing permissions trigger a request. Each of these returns before dispatchReset, so
        // observers are reset only when every check passes or none is needed.
        if (requiresLocation) {
            if (isGlobalPositioningEnabled) {
                if (!isGpsEnabled) {
                    permissions.showLocationServicesDialog(view.getPoiContext());
                    return;
                }
            } else {
                if (!isGpsEnabled) {
                    permissions.showCoarseLocationDialog(view.getPoiContext());
                    return;
                }
            }
            if (!permissions.hasLocationPermissions(view.getPoiContext())) {
                view.requestLocationPermission();
                return;
            }
        }
        poiDispatcher.dispatchReset();
    }

    public void selectPoi(int buildingId) {
        PlaceValidator placeValidator = new PlaceValidator();
        // On a valid building the view shows the not-selected texts and the selection is cleared;
        // an invalid building changes nothing.
        placeValidator.validate(BuildingRepository.getInstance(), buildingId, new PlaceValidator.ValidationCallback() {
            @Override
            public void onValid(int buildingId) {
                showNotSelectedPoi(buildingId);
                // Cleared after showNotSelectedPoi, so its visibility event still sees the
                // previous regular selection.
                selectedPoi = null;
            }

            @Override
            public void onInvalid() {

            }
        });
    }

    public void checkPositioningState() {
        MapState mapState = MapState.getInstance();
        // POIs are resolved only when there is no current session and isModeOne is false.
        boolean shouldSelectPoi = !mapState.hasCurrentSession() && !mapState.isModeOne();
        if (shouldSelectPoi) {
            PoiResolver resolver = new PoiResolver();
            resolver.resolve(BuildingRepository.getInstance(), new PoiResolver.ResolveCallback() {
                @Override
                public void onPoiResolved(int buildingId) {
                    onPoiChosen(buildingId);
                }

                @Override
                public void onNavigationPoiResolved(int buildingId) {
                    loadNavigationPoi(buildingId);
                }

                @Override
                public void onError() {

                }
            });
        }
    }

    public void checkPoiAvailability(int poiId, int floorId, int buildingId) {
        BuildingLoader loader = new BuildingLoader();
        // The loader decides whether to go on; its errors are dropped, which leaves the view
        // unchanged.
        loader.loadBuilding(BuildingRepository.getInstance(), buildingId, floorId, poiId, new BuildingLoader.LoadCallback() {
            @Override
            public void onResult(boolean shouldUpdateUi) {
                onAvailabilityChecked(shouldUpdateUi, poiId, floorId, buildingId);
            }

            @Override
            public void onError() {

            }
        });
    }

    public final void onAvailabilityChecked(boolean shouldUpdateUi, int poiId, int floorId, int buildingId) {
        if(shouldUpdateUi) {
            loadPoiInfo(poiId, floorId, buildingId);
        }
    }

    public void loadPoiInfo(int poiId, int floorId, int buildingId) {
        MapState state = MapState.getInstance();
        // No POI info is loaded while a session is active.
        if (state.hasCurrentSession()) {
            return;
        }
        FloorNavigator nav = new FloorNavigator();
        nav.navigate(BuildingRepository.getInstance(), poiId, floorId, buildingId, new FloorNavigator.NavigationCallback() {
            @Override
            public void onBuildingFound(BuildingState current) {
                // The saved favourite is reread from settings on each load and attached to the
                // building, because updateUi reads the custom point's name from there.
                SavedMapPoint savedMapPoint = new SavedMapPoint(settings.getCustomSavedPoi());
                current.poiSelection.setCustomPoi(savedMapPoint);
                updateUi(poiId, floorId, buildingId, current);
                // Set after updateUi, which compares the POI id against the previous selection.
                selectedPoi = poiId;
            }

            @Override
            public void onError() {
            }
        });
    }

    public final void loadNavigationPoi(int buildingId) {
        // Unlike selectPoi, this dispatches an index event with the building id once the
        // PlaceSelector accepts it; the not-editable and error outcomes leave everything as it
        // was.
        poiSelector.selectPlace(buildingId, new PlaceSelector.SelectCallback() {
            @Override
            public void onSelected() {
                // Choosing a navigation place clears the POI selection and hides the view before
                // observers get the building id.
                selectedPoi = null;
                view.hideInterface(true);
                poiDispatcher.dispatchIndexEvent(buildingId);
            }

            @Override
            public void onNotEditable() {

            }

            @Override
            public void onError() {

            }
        });
    }

    public final void showNotSelectedPoi(int buildingId) {
        // Without a context the strings cannot be resolved, so nothing is shown or dispatched.
        if (view.getPoiContext() == null) {
            return;
        }
        view.update(view.getPoiContext().getString(R.string.zaltaren_not_a_selected_poi), view.getPoiContext().getString(R.string.zaltaren_not_a_selected_building));
        view.hideInterface(true);
        // Sent before selectPoi clears selectedPoi, so observers learn whether a regular POI was
        // selected.
        poiDispatcher.dispatchVisibilityEvent(buildingId, hasSelectedRegularPoi());
    }

    public final void onPoiChosen(int buildingId) {
        selectPoi(buildingId);
    }

    @Override
    public void onCreateCustomPoiPlaceholder() {
        // customPoi holds whatever the last scan produced, or null if no scan has returned yet.
        view.showCreateCustomPoiDialog(customPoi);
    }

    @Override
    public void onEditCustomPoiClick() {
        // The dialog edits the favourite stored in settings, not the scanned customPoi.
        SavedMapPoint savedMapPoint = new SavedMapPoint(settings.getCustomSavedPoi());
        view.showEditCustomPoiDialog(savedMapPoint);
    }

    @Override
    public void onFavouriteSelected(SavedMapPoint item) {
        // Saved as JSON first, so the refresh and the observers see the new favourite;
        // refreshCurrentPoi then clears the selection through loadNavigationPoi once the place is
        // selected.
        settings.setCustomSavedPoi(item.toJson().toString());
        refreshCurrentPoi();
        BuildingState current = BuildingRepository.getInstance().getCurrentBuilding();
        if (current != null) {
            poiDispatcher.dispatchCustomPoiUpdate(current.buildingId);
        }
    }

    @Override
    public void onDeleteCustomPoiClick() {
        // The stored favourite is removed before observers are told, and the view is hidden even
        // when there is no current building.
        settings.clearCustomSavedPoi();
        BuildingState current = BuildingRepository.getInstance().getCurrentBuilding();
        if (current != null) {
            poiDispatcher.dispatchVisibilityEvent(current.buildingId, hasSelectedRegularPoi());
            poiDispatcher.dispatchCustomPoiUpdate(current.buildingId);
        }
        view.hideInterface(true);
    }

    @Override
    public void onPoiInfoClick() {
        // Does nothing unless the feature flag is on, and nothing without a current building or
        // when the building has no positioning.
        if (!FeatureFlags.isEnabled()) {
            return;
        }
        BuildingState state = BuildingRepository.getInstance().getCurrentBuilding();
        if (state == null || state.getSelectedPoi() == null) {
            return;
        }
        view.showPoiInfoDialog();
    }

    @Override
    public void onNavigationRequested(Navigation navigation) {

    }

    public final void refreshCurrentPoi() {
        // Hides the view first; the current building, if there is one, then goes through
        // loadNavigationPoi.
        view.hideInterface(true);
        BuildingState current = BuildingRepository.getInstance().getCurrentBuilding();
        if (current != null) {
            loadNavigationPoi(current.buildingId);
        }
    }

    @Override
    public void onNavigationStatusChanged(NavigationRouteState navigationRouteState) {
        // Any navigation status change, like a reroute, hides the POI view.
        view.hideInterface(true);
    }

    @Override
    public void onRerouteStarted() {
        view.hideInterface(true);
    }

    @Override
    public void onNavigationPaused() {

    }

    @Override
    public void onPositioningRequired() {

    }

    @Override
    public void onNavigationEnded(Navigation navigation) {
    }

    @Override
    public void onNavigationErrorOccurred(NavigationError error, Navigation navigation) {
    }

    @Override
    public void onNavigationFinished(Navigation navigation) {
    }

    @Override
    public void onPairChanged(FloorItem selectedFloor, FloorItem deselectedFloor, BuildingState current) {
    }

    @Override
    public void onItemsShown(List<FloorItem> floors, BuildingState building, @Nullable DoneListener listener) {
    }

    @Override
    public void onEventSelected(LevelInfo info, BuildingState current) {
        loadPoiInfo(info.getFloorId(), info.getFloorNumber(), current.buildingId);
    }

    @Override
    public void onResultSelected(SavedMapPoint item, BuildingState current) {
        // POI id 100000 sends updateUi down the custom-point path, with its title and edit button.
        loadPoiInfo(100000, item.getLevelId(), current.buildingId);
    }

    @Override
    public void positioningModuleDidStartPositioningInBuilding(BuildingState building) {

    }

    public void selectCurrentPoi(@Nullable BuildingState current) {
        if (current != null) {
            selectPoi(current.buildingId);
        }
    }

    @Override
    public void positioningModuleDidCenteredBuilding(BuildingState building) {

    }

    @Override
    public void positioningModuleStartReloadPositioningData() {
        // Reloading positioning data hides the info view, in the same way navigation changes do.
        view.hideInterface(true);
    }

    @Override
    public void onLocationUpdate(Location location) {

    }

    @Override
    public void onPositioningStopped() {
        selectCurrentPoi(null);
    }

    @Override
    public void onComputePosition() {

    }

    @Override
    public void onUserNotInBuilding() {

    }

    @Override
    public boolean consumeBackPress() {
        // Back is consumed only when there is a selection and a current building: selectPoi
        // validates and clears, then loadNavigationPoi dispatches the index event. Otherwise the
        // press passes on.
        if (hasSelectedPoi()) {
            BuildingState current = BuildingRepository.getInstance().getCurrentBuilding();
            if (current == null) {
                return false;
            }
            selectPoi(current.buildingId);
            loadNavigationPoi(current.buildingId);
            return true;
        }
        return false;
    }

    @Override
    public void onActiveBuildingChange(String id) {
        refreshOnBuildingChange();
    }

    @Override
    public void onNoActiveBuilding() {
        refreshOnBuildingChange();
    }

    @Override
    public void neverShowGetMeThereButton(boolean neverShow) {
        view.neverShowGetMeThereButton(neverShow);
    }

    @Override
    public void onPlaceShown(BuildingState buildingState) {

    }

    @Override
    public void onGoInside(BuildingState buildingState) {

    }

    @Override
    public void onMapReset() {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // The info view stays hidden while loading, and while no POI is selected.
        view.neverShowInfoView(isLoading || !hasSelectedPoi());
    }
}
