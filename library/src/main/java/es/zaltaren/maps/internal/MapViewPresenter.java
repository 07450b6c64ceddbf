/*
 * Takes callbacks from the building repository, camera tracker, positioning, calibration, search
 * and navigation, and turns them into view commands. On the way it converts BuildingState to Level
 * and floors to LevelDisplay. Most view work is wrapped in Runnables from small factory methods
 * and posted through MainThreadExecutor, while some calls reach the view directly on the caller's
 * thread. Shared state lives in the BuildingRepository, MapState, FeatureFlags and AppPreferences
 * singletons, as well as in this object's flags. onBuildingReady must run before route rendering
 * or user interaction updates do anything, and onMapDestroyed ends the registration made in the
 * constructor.
 */
package es.zaltaren.maps.internal;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import es.zaltaren.commonutils.customsensordialog.HardwareWarningAlert;
import es.zaltaren.maps.library.R;
import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.wayfinding.actions.ActionType;
import es.zaltaren.wayfinding.navigation.Navigation;
import es.zaltaren.wayfinding.navigation.NavigationError;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter that links the map view to the building repository, positioning, calibration and
 * navigation callbacks. The flags centerOnUser, paused and calibrating choose which UI zoomToLevel
 * and the click handlers show. The four controllers come from setters after construction. Most
 * methods use them without null checks, so the setters must run before callbacks arrive.
 */
public class MapViewPresenter implements LocationCallback,
        PositioningListener,
        ResultListener,
        PoiListener,
        MapEvent,
        MapEventsListener,
        MapListener,
        NavigationCallback,
        Validatable,
        ActiveBuildingManager.ActiveBuildingListener,
        BuildingsActionsInterface {

    /**
     * Only its last location is read here, to redraw the user marker in onPairChanged and
     * onCameraCentered.
     */
    public final LocationProvider locationProvider = LocationProvider.getInstance();
    /**
     * Set only by onBuildingReady and never cleared in this class. It gates scheduleRouteRendering
     * and updateUserActionIfReady, and stops the network error in onResultLoaded once a building
     * has loaded.
     */
    public boolean buildingLoaded = false;
    /**
     * Read by showCalibrationDialog, onCalibrationCancelled, onItemsShown, onMapLongClick and the
     * early return in zoomToLevel. onCalibrationCancelled and resetPositioningFlags clear it
     * together with the other flags.
     */
    public boolean calibrating = false;
    /**
     * True from positioningModuleDidStartPositioningInBuilding until onPositioningBuildingLeft or
     * onPositioningStopped. While it is true, onCalibrationRequested does nothing.
     */
    public boolean positioningInBuilding = false;
    /**
     * Set by onCalibrationRequested and cleared by onCalibrationCancelled and
     * resetPositioningFlags. While it is true, map clicks and long clicks are ignored, and
     * zoomToLevel takes the calibration branch.
     */
    public boolean paused = false;
    /**
     * Starts true. While it is false, showPositioning does nothing, and zoomToLevel and
     * restoreSavedCamera choose the calibration UI.
     */
    public boolean centerOnUser = true;
    /**
     * mapZoom and mapMode are read only when positioning data reloads, where they go to
     * changeMapView as mapMode first, then mapZoom.
     */
    public int mapZoom = 0;
    public int mapMode = 0;
    public final Context context;
    public final MapViewActions view;
    /**
     * The four controllers stay null until their setters run. The Runnable factories read them
     * only when the posted Runnable executes, so a setter only has to run before that point.
     */
    public UiController uiController;
    public LevelPickerView levelPickerController;
    public PositioningView positioningController;
    public CalibrationView calibrationController;
    /**
     * Receives the route points, zoom and centre from setRouteState, and loads the nearest
     * building for drawRouteAndCenter.
     */
    public final NearestBuildingFinder buildingLoader;
    /**
     * Receives the zoom from setZoom and reports camera updates to the callback that zoomToLevel
     * registers.
     */
    public final CameraTracker cameraTracker;
    /**
     * isPositioningAllowed asks it for a provider on every call.
     */
    public final CredentialsProvider networkChecker;
    public final SelectionController buildingSelector;
    /**
     * Used by loadCalibration to fetch the current building before calibration is shown.
     */
    public final CurrentBuildingRequester calibrationLoader;
    /**
     * Persists the camera in saveState and loads it in restoreSavedCamera. hasSavedCamera chooses
     * the branch in onBuildingChanged.
     */
    public final CameraPreferences cameraPreferences;
    /**
     * activeBuildingPresenter and placeChecker serve only onMapLongClick.
     */
    public final ActiveBuildingPresenter activeBuildingPresenter;
    public final CurrentPlaceChecker placeChecker;
    /**
     * Mappers between repository models and view types. FloorMapper turns camera settings into a
     * ResultFilter, GeoPointMapper and LatLngMapper convert between LatLng and GeoPoint,
     * BuildingConverter yields a Level, and LevelConverter yields a LevelDisplay.
     */
    public final FloorMapper floorMapper;
    public final GeoPointMapper latLngConverter;
    public final LatLngMapper mapBridge;
    public final BuildingConverter buildingConverter;
    public final LevelConverter levelConverter;
    /**
     * Filled by addListener. Every notify method and several callbacks iterate it in place, on
     * whatever thread they run.
     */
    public final List<MapEventListener> listeners;
    /**
     * Lifecycle listeners added by addViewListener. They hear of start, pause (only after a
     * successful camera save) and destroy.
     */
    public final List<MapLifecycleListener> viewListeners;
    /**
     * routePoints, center and zoom are written only by setRouteState and replayed when positioning
     * data reloads. Until then center is null and zoom is 0.
     */
    public List<LatLng> routePoints;
    public LatLng center;
    public float zoom;
    /**
     * Flipped by onMapClicked.
     */
    public final FeatureFlags toggleState = FeatureFlags.getInstance();
    /**
     * Holds the busy, active, session and selected floor state. sendBuilding, clearBuilding and
     * consumeBackPress reach it through MapState.getInstance() instead of this field.
     */
    public MapState mapState = MapState.getInstance();
    public final ActiveBuildingManager eventRegistry;

    /**
     * Registration with the ActiveBuildingManager singleton happens here, before any controller is
     * set. That is why the two active-building callbacks check uiController for null.
     * onMapDestroyed removes the registration.
     */
    public MapViewPresenter(MapViewActions view, Context context) {
        // Kept in a field so that onMapDestroyed removes this same presenter from the same
        // registry.
        ActiveBuildingManager registry = ActiveBuildingManager.getInstance();
        this.eventRegistry = registry;
        this.context = context;
        this.view = view;

        // Every repository-backed helper below is built on this one repository instance.
        BuildingRepository repository = BuildingRepository.getInstance();
        this.buildingLoader = new NearestBuildingFinder(repository);
        this.cameraTracker = new CameraTracker(repository);
        this.networkChecker = new CredentialsProvider();
        this.buildingSelector = new SelectionController(repository);
        this.calibrationLoader = new CurrentBuildingRequester(repository);
        this.activeBuildingPresenter = new ActiveBuildingPresenter(repository);
        this.placeChecker = new CurrentPlaceChecker(repository);
        new PlaceGateway(repository);
        this.cameraPreferences = new CameraPreferences(context);
        this.floorMapper = new FloorMapper();
        this.latLngConverter = new GeoPointMapper();
        this.mapBridge = new LatLngMapper();
        this.buildingConverter = new BuildingConverter();
        this.levelConverter = new LevelConverter();

        this.listeners = new ArrayList<>();
        this.viewListeners = new ArrayList<>(0);

        registry.addListener(this);
    }

    /**
     * Null or empty lists change nothing. One building is centred at zoom 15, and several are
     * fitted into bounds. Load errors leave the camera as it is.
     */
    public final void centerOnBuildings() {
        // Loading is asynchronous and the camera moves inside the callback, so this method returns
        // before any camera move.
        BuildingRepository.getInstance().loadBuildings(new CurrentBuildingProvider.DataCallback<List<BuildingState>>() {
            @Override
            public void onSuccess(List<BuildingState> buildings) {
                if (buildings == null || buildings.isEmpty()) {
                    return;
                }
                if (buildings.size() == 1) {
                    // With exactly one building, its getCenter coordinate is used, and 15 goes to
                    // centerCamera as the mapDistanceEdge argument.
                    Coordinate coordinate = buildings.get(0).building.getCenter();
                    LatLng position = new LatLng(coordinate.getLatitude(), coordinate.getLongitude());
                    MapViewPresenter.this.view.centerCamera(position, 15);
                } else {
                    fitBuildingsInBounds(buildings);
                }
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * LatLngBounds.Builder.build throws when no point was included, so buildings must be
     * non-empty. centerOnBuildings guarantees this. Two centres give bounds spanning both.
     */
    public final void fitBuildingsInBounds(List<BuildingState> buildings) {
        // Each building's centre is included, so the bounds are the smallest box that holds every
        // centre.
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        for (BuildingState building : buildings) {
            Coordinate coordinate = building.building.getCenter();
            boundsBuilder.include(new LatLng(coordinate.getLatitude(), coordinate.getLongitude()));
        }
        LatLngBounds bounds = boundsBuilder.build();
        this.view.centerCamera(bounds);
    }

    /**
     * Listeners are iterated directly. Adding one from inside a callback would throw
     * ConcurrentModificationException.
     */
    public final void notifyCameraChanged(float zoom, LatLng target, float tilt, float bearing, int reason) {
        for (MapEventListener listener : this.listeners) {
            listener.onCameraMoved(zoom, target, tilt, bearing, reason);
        }
    }

    /**
     * Route, centre and zoom are kept in fields so a positioning data reload can redraw them
     * later.
     */
    public final void setRouteState(List<LatLng> route, LatLng center, float zoom) {
        this.routePoints = route;
        this.center = center;
        this.zoom = zoom;
        // The same route, zoom and centre are handed to buildingLoader in point form, before
        // drawRouteAndCenter asks it for the nearest building.
        this.buildingLoader.setBuildings(latLngConverter.toPoints(route));
        this.buildingLoader.setZoom(zoom);
        this.buildingLoader.setUserLocation(latLngConverter.toPoint(center));
    }

    /**
     * The camera move runs only after the nearest building loads. On error nothing is drawn and
     * the camera stays put.
     */
    public final void drawRouteAndCenter(List<LatLng> route, LatLng center, float zoom, @Nullable DoneListener doneListener) {
        setRouteState(route, center, zoom);
        this.buildingLoader.loadNearestBuilding(new NearestBuildingFinder.NearestBuildingCallback() {
            @Override
            public void onSuccess() {
                // On success it posts zoomToLevel with the same zoom and done listener, so the
                // done callback depends on the branches that zoomToLevel takes.
                MainThreadExecutor.getInstance().post(cameraMoveAction(zoom, doneListener));
            }

            @Override
            public void onError() {
            }
        });
    }

    public final void setZoom(float zoom) {
        // This only stores the zoom in the tracker. Nothing moves until zoomToLevel calls track.
        cameraTracker.setZoom(zoom);
    }

    /**
     * Sets the tracker zoom, then leaves all further work to the tracker callback. Each
     * onCameraUpdated re-evaluates the flags and the buildings at the centre and top.
     */
    public final void zoomToLevel(float mapZoom, @Nullable final DoneListener done) {
        setZoom(mapZoom);
        this.cameraTracker.track(new CameraTracker.CameraCallback() {
            @Override
            public void onCameraUpdated(MapSettings settings) {
                // The info update and finishLoading are posted before any branch runs, so they
                // happen on every camera update, including ones that return early.
                MainThreadExecutor.getInstance().post(showRelevantInfoAction(floorMapper.toFloorDto(settings)));

                // getBuildingAt yields null for any index outside the list, such as -1, so a
                // missing centre or top building is treated the same as an unknown one.
                final BuildingState buildingAtCenter = getBuildingAt(settings.getPosition(), settings.getItems());
                BuildingState buildingAtTop = getBuildingAt(settings.getTier(), settings.getItems());

                // Positioning is shown only when centerOnUser is set and either global positioning
                // is on or a building sits at the centre at zoom strictly above 14. Otherwise it
                // is hidden, so positioningController must already be set.
                if (MapViewPresenter.this.centerOnUser && (AppPreferences.getInstance(MapViewPresenter.this.context).isGlobalPositioningEnabled() || (buildingAtCenter != null && settings.getScale() > 14.0f)))
                    MapViewPresenter.this.showPositioning();
                else
                    MapViewPresenter.this.positioningController.hidePositioning();

                // Example: at scale 14.0 with a building at the centre and global positioning off,
                // positioning has just been hidden, because the check needs strictly more than 14.
                // isBuildingZoomable uses the same strict bound.
                if (buildingAtCenter != null) {
                    // A non-null done forces the subscriber update even when the building is not
                    // zoomable, so a caller waiting on it still gets its callback.
                    if (MapViewPresenter.this.isBuildingZoomable(buildingAtCenter) || done != null) {
                        MainThreadExecutor.getInstance().post(updateSubscribersAction(done));
                        // Example: on a zoomable building with centerOnUser true and paused false,
                        // the subscriber update is posted and then the selected building UI. If
                        // centerOnUser is false or paused is true, the calibration UI is started
                        // instead.
                        if (centerOnUser && !MapViewPresenter.this.paused) {
                            MainThreadExecutor.getInstance().post(buildingSelectedActionRun());
                        } else {
                            MapViewPresenter.this.showCalibrationDialog(false);
                            MainThreadExecutor.getInstance().post(MapViewPresenter.this.calibrationStartRunnable());
                            // While both calibrating and paused this return skips loading the
                            // selected building and also every check below it, including the
                            // zoom-below-14 leave logic and the floor notification.
                            if (MapViewPresenter.this.calibrating && MapViewPresenter.this.paused) {
                                return;
                            }
                            // loadSelectedBuilding ends in loadCalibration whether the selection
                            // succeeds or fails.
                            MainThreadExecutor.getInstance().post(loadSelectedBuildingAction());
                        }
                    }
                    // Below zoom 14 on a locked building, the UI leaves the building. A top
                    // building or an active session keeps positioning shown. With neither, the
                    // calibration dialog and calibration are removed, and positioning is hidden
                    // unless global positioning is enabled.
                    if (settings.getScale() < 14.0f && buildingAtCenter.isLocked()) {
                        if (buildingAtTop != null || BuildingRepository.getInstance().isSessionActive()) {
                            MainThreadExecutor.getInstance().post(showPositioningRunnable());
                            MainThreadExecutor.getInstance().post(deactivateBuildingRunnable());
                            MapViewPresenter.this.notifyListenersUnloaded();
                        } else {
                            MapViewPresenter.this.showCalibrationDialog(false);
                            MainThreadExecutor.getInstance().post(leaveBuildingRunnable());
                            MainThreadExecutor.getInstance().post(removeCalibrationRunnable());
                        }
                    }

                    // Listeners get onBuildingUnloaded for any floor id other than -1 once zoom
                    // passes 14, even though a building is at the centre.
                    if (settings.getLevel() != -1 && settings.getScale() > 14.0f) {
                        MapViewPresenter.this.notifyListenersUnloaded();
                    }

                } else if (settings.getScale() > 14.0f && settings.getPolygons().size() > 0) {
                    // With no building at the centre but some visible above zoom 14, the same
                    // split applies. Here showCalibrationDialog gets true instead of false.
                    if (buildingAtTop != null) {
                        MainThreadExecutor.getInstance().post(showPositioningRunnable());
                        MainThreadExecutor.getInstance().post(deactivateBuildingRunnable());
                        MapViewPresenter.this.notifyListenersUnloaded();
                    } else {
                        MapViewPresenter.this.showCalibrationDialog(true);
                        MainThreadExecutor.getInstance().post(leaveBuildingRunnable());
                        MainThreadExecutor.getInstance().post(removeCalibrationRunnable());
                    }
                }
            }

            @Override
            public void onError() {
                // With no context the failure is silent. On this path finishLoading is not called,
                // unlike on the success path.
                if (context != null) {
                    MainThreadExecutor.getInstance().post(showErrorAction(context.getString(R.string.zaltaren_error_loading_buildings)));
                }
            }
        });
    }

    /**
     * Does nothing unless calibrating. The dialog is shown on the main thread.
     */
    public final void showCalibrationDialog(boolean lockBuildings) {
        if (!this.calibrating) {
            return;
        }
        // A new empty ModuleMarker is passed each time. calibrationController must be set by the
        // time the posted block runs.
        MainThreadExecutor.getInstance().post(() -> MapViewPresenter.this.calibrationController.showCalibrationDialog(new ModuleMarker() {
        }));
    }

    /**
     * These factories return Runnables to be posted to the main thread. The lambdas read the
     * controller fields when they run, not when they are created.
     */
    public final Runnable loadSelectedBuildingAction() {
        return () -> MapViewPresenter.this.loadSelectedBuilding();
    }

    /**
     * Calibration is requested whether selection succeeds or fails.
     */
    public final void loadSelectedBuilding() {
        this.buildingSelector.selectBuilding(new SelectionController.SelectionCallback() {
            @Override
            public void onBuildingSelected(BuildingState state) {
                loadCalibration();
            }

            @Override
            public void onError() {
                loadCalibration();
            }
        });
    }

    /**
     * Shows calibration with false only when the current building is found. Errors leave the
     * screen unchanged.
     */
    private void loadCalibration() {
        calibrationLoader.requestCurrent(new CurrentBuildingRequester.Callback() {
            @Override
            public void onSuccess(BuildingState state) {
                calibrationController.showCalibration(false);
            }

            @Override
            public void onError() {
            }
        });
    }

    public final Runnable cameraMoveAction(float zoom, @Nullable DoneListener doneListener) {
        // Re-enters zoomToLevel on the main thread, which calls track on the camera tracker again.
        return () -> MapViewPresenter.this.zoomToLevel(zoom, doneListener);
    }

    public final Runnable buildingSelectedActionRun() {
        // Order: active building UI, level picker, then positioning. Positioning still depends on
        // centerOnUser at the moment this block runs.
        return () -> {
            MapViewPresenter.this.uiController.onActiveBuildingSelected();
            MapViewPresenter.this.levelPickerController.showLevelPicker();
            MapViewPresenter.this.showPositioning();
        };
    }

    public final Runnable reloadMapAction() {
        return () -> MapViewPresenter.this.view.reloadMap();
    }

    public final Runnable showPositioningRunnable() {
        return () -> MapViewPresenter.this.showPositioning();
    }

    public final Runnable deactivateBuildingRunnable() {
        // Unlike leaveBuildingRunnable, it leaves positioning and the listeners alone. The
        // zoomToLevel branches that post it call notifyListenersUnloaded themselves.
        return () -> {
            MapViewPresenter.this.uiController.notActiveBuildingSelected();
            MapViewPresenter.this.levelPickerController.hideLevelPicker();
        };
    }

    public final Runnable removeCalibrationRunnable() {
        return () -> MapViewPresenter.this.calibrationController.removeCalibrationFromScreen();
    }

    public final Runnable calibrationStartRunnable() {
        // Calibration is updated before the active building UI is shown, and positioning is not
        // touched here.
        return () -> {
            MapViewPresenter.this.calibrationController.updateCalibration();
            MapViewPresenter.this.uiController.onActiveBuildingSelected();
            MapViewPresenter.this.levelPickerController.showLevelPicker();
        };
    }

    public final Runnable userInteractionAction() {
        // Posted from showSearchResult and updateUserActionIfReady. positioningController must be
        // set by the time it runs.
        return () -> MapViewPresenter.this.positioningController.userInteraction();
    }

    public final Runnable updateSubscribersAction(@Nullable DoneListener doneListener) {
        return () -> MapViewPresenter.this.view.updateSubscribers(doneListener);
    }

    /**
     * Positioning stays visible when global positioning is enabled.
     */
    public final Runnable leaveBuildingRunnable() {
        return () -> {
            MapViewPresenter.this.uiController.notActiveBuildingSelected();
            MapViewPresenter.this.levelPickerController.hideLevelPicker();
            if (!AppPreferences.getInstance(MapViewPresenter.this.context).isGlobalPositioningEnabled()) {
                MapViewPresenter.this.positioningController.hidePositioning();
            }
            // Listeners are notified even when global positioning keeps positioning visible.
            MapViewPresenter.this.notifyListenersUnloaded();
        };
    }

    /**
     * Each listener receives onCameraIdle. It is called directly from zoomToLevel and from inside
     * leaveBuildingRunnable.
     */
    public final void notifyListenersUnloaded() {
        for (MapEventListener listener : this.listeners) {
            listener.onCameraIdle();
        }
    }

    public final Runnable showRelevantInfoAction(final ResultFilter mapSettings) {
        return () -> {
            // Info is shown and loading ends in one main-thread block, so the two never interleave
            // with other posted work.
            MapViewPresenter.this.view.showRelevantInfo(mapSettings);
            MapViewPresenter.this.view.finishLoading();
        };
    }

    public final Runnable showErrorAction(String message) {
        return () -> MapViewPresenter.this.view.error(message);
    }

    public final Runnable showCalibrationHistoryAction(BuildingState buildingState) {
        // The Level conversion happens when the Runnable runs on the main thread, not when it is
        // posted.
        return () -> MapViewPresenter.this.view.showCalibrationHistory(MapViewPresenter.this.buildingConverter.convert(buildingState));
    }

    /**
     * Clears the busy flag, then asks every listener to show the centre button.
     */
    public final void hideRouteAndPois() {
        // Used by showPoi and onPlaceShown before they move the camera. onCameraCentered does the
        // reverse by setting busy and hiding the button.
        this.mapState.setBusy(false);
        for (MapEventListener listener : this.listeners) {
            listener.showCenterButton();
        }
    }

    /**
     * The custom POI is hidden only when the repository has a first building.
     */
    public final void clearRouteState() {
        view.hideRoute();
        // The building comes from getCalibratingBuilding. When that is null, only the route is
        // hidden.
        BuildingState current = BuildingRepository.getInstance().getCalibratingBuilding();
        if (current != null) view.hideCustomPoi(current.buildingId);
    }

    public final void limitMapToBuilding(BuildingState building) {
        // The building is converted to a Level. clearBuilding passes null instead to lift the
        // limit.
        this.view.limitMapToThisBuilding(buildingConverter.convert(building));
    }

    public final void showSearchResult(Level level, @Nullable DoneListener doneListener) {
        // The view gets the done listener first. Then the busy flag and the repository loading
        // flag are cleared, and the user interaction update is posted.
        this.view.showSearchResult(level, doneListener);
        this.mapState.setBusy(false);
        BuildingRepository.getInstance().setLoading(false);
        MainThreadExecutor.getInstance().post(userInteractionAction());
    }

    /**
     * With centerOnUser cleared, this never shows positioning, so paused and calibration modes
     * keep it hidden.
     */
    public final void showPositioning() {
        if (this.centerOnUser) {
            this.positioningController.showPositioning();
        }
    }

    /**
     * When credentials are unavailable or no building has loaded, the request is dropped, not
     * queued.
     */
    public void scheduleRouteRendering(List<LatLng> route, LatLng center, float zoom, @Nullable DoneListener doneListener) {
        if (isPositioningAllowed() && this.buildingLoaded) {
            drawRouteAndCenter(route, center, zoom, doneListener);
        }
    }

    public void notifyCenterChanged(LatLng center) {
        for (MapEventListener listener : this.listeners) {
            // Listeners receive the given centre as an onMapClick.
            listener.onMapClick(center);
        }
    }

    public void addListener(MapEventListener listener) {
        this.listeners.add(listener);
    }

    public void addViewListener(MapLifecycleListener listener) {
        this.viewListeners.add(listener);
    }

    /**
     * buildingLoaded is set first because it gates route rendering and user-interaction updates.
     * loading() runs directly, while the reload and subscriber update are posted.
     */
    public void onBuildingReady(Session state) {
        this.buildingLoaded = true;
        MainThreadExecutor.getInstance().post(reloadMapAction());
        MainThreadExecutor.getInstance().post(updateSubscribersAction(null));
        this.view.loading();

        // The hardware warning check runs on the caller's thread, after the view is told it is
        // loading.
        HardwareWarningAlert.create(this.context).showIfApplies();
    }

    /**
     * finishLoading always runs. Result 1 shows the network error only before any building has
     * loaded. Results 0 and 2 log out and clear the user, and other values are ignored.
     */
    public void onResultLoaded(int result) {
        this.view.finishLoading();
        switch (result) {
            case 1:
                if (!this.buildingLoaded) {
                    // The message string is resolved inside the posted block, so context is read
                    // when the block runs.
                    MainThreadExecutor.getInstance().post(() -> MapViewPresenter.this.view.error(MapViewPresenter.this.context.getString(R.string.zaltaren_no_network_available)));
                }
                break;
            case 0:
            case 2:
                MainThreadExecutor.getInstance().post(() -> {
                    // Logout and clearing the shown user with null run together in one main-thread
                    // block.
                    new LogoutHandler(BuildingRepository.getInstance()).logout(MapViewPresenter.this.context);
                    MapViewPresenter.this.view.changeIfUserLogged(null);
                });
                break;
            default:
                break;
        }
    }

    /**
     * While still calibrating, only the controller is told and the flags stay as they are.
     * Otherwise the defaults are restored first, because showPositioning does nothing unless
     * centerOnUser is true.
     */
    public void onCalibrationCancelled(float progress) {
        if (this.calibrating) {
            this.calibrationController.alreadyCalibratingBuilding();
            return;
        }
        this.centerOnUser = true;
        this.paused = false;
        this.calibrating = false;
        // Calibration is removed from the screen and hidden with false before positioning is shown
        // again.
        this.calibrationController.removeCalibrationFromScreen();
        this.calibrationController.hideCalibration(false);
        showPositioning();
    }

    /**
     * Ignored while positioning inside a building. Otherwise it clears centerOnUser and sets
     * paused. That sends zoomToLevel down the calibration path and makes long clicks and map
     * clicks do nothing.
     */
    public void onCalibrationRequested(float progress) {
        if (this.positioningInBuilding) {
            return;
        }
        this.centerOnUser = false;
        this.paused = true;
        // positioningController is used without a null check, so its setter must already have run.
        this.positioningController.hidePositioning();
    }

    public boolean isPausedState() {
        return this.paused;
    }

    /**
     * Restores the same flag defaults as a cancelled calibration, but changes no UI.
     */
    public void resetPositioningFlags() {
        this.centerOnUser = true;
        this.paused = false;
        this.calibrating = false;
    }

    public void notifyMapStarted() {
        // Lifecycle listeners hear onMapStarted in the order they were added.
        for (MapLifecycleListener listener : this.viewListeners) {
            listener.onMapStarted();
        }
    }

    /**
     * A null bundle does nothing, and zoom defaults to 18 when absent. Listeners hear
     * onMapPaused on the main thread only after the camera is saved. Save errors are ignored.
     */
    public void saveState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }

        float zoom = savedInstanceState.getFloat("zoom", 18F);
        // getParcelable returns null when "center" is absent, and that null is passed on to
        // toPoint as is.
        LatLng center = savedInstanceState.getParcelable("center");

        cameraPreferences.saveCamera(zoom, latLngConverter.toPoint(center), new CameraPreferences.CameraSaveCallback() {
            @Override
            public void onSaved() {
                MainThreadExecutor.getInstance().post(() -> {
                    for (MapLifecycleListener listener : MapViewPresenter.this.viewListeners) {
                        listener.onMapPaused();
                    }
                });
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Must be called to drop the singleton's reference to this presenter.
     */
    public void onMapDestroyed() {
        // viewListeners is not cleared, so a second call notifies the same listeners again.
        for (MapLifecycleListener listener : this.viewListeners) {
            listener.onMapDestroyed();
        }
        this.eventRegistry.removeListener(this);
    }

    public void notifyMapReady() {
        // Listeners hear onMapReady in the order they were added.
        for (MapEventListener listener : this.listeners) {
            listener.onMapReady();
        }
    }

    /**
     * Null is ignored. A user email differing from the stored one always re-centres on buildings,
     * then stores the new email. The same user restores the saved camera if one exists, otherwise
     * re-centres.
     */
    public void onBuildingChanged(Session buildingState) {
        if (buildingState == null) {
            return;
        }
        AppPreferences preferences = AppPreferences.getInstance(this.context);
        // The value compared is getModel().getBuildingId(), checked against the stored last user
        // email. It must be non-null, because equals is called on it.
        String email = buildingState.getModel().getBuildingId();
        if (!email.equals(preferences.getLastUserEmail())) {
            centerOnBuildings();
            // The value is stored after centring starts. A later call with the same value then
            // restores the saved camera if there is one, and re-centres otherwise.
            preferences.setLastUserEmail(buildingState.getModel().getBuildingId());
        } else if (this.cameraPreferences.hasSavedCamera()) {
            restoreSavedCamera();
        } else {
            centerOnBuildings();
        }
    }

    /**
     * The camera is always restored. The building is reloaded only when the first repository
     * building converts to a high zoom (HIGHT). centerOnUser then picks between the
     * selected-building UI and the calibration UI.
     */
    public void restoreSavedCamera() {
        this.cameraPreferences.loadCamera(new CameraPreferences.CameraLoadCallback() {
            @Override
            public void onLoaded(float zoom, GeoPoint center) {
                MapViewPresenter.this.view.restoreMapView(zoom, mapBridge.toLatLng(center));
                BuildingState currentBuilding;
                Level building;
                // The building comes from getCalibratingBuilding and is converted only once. Its
                // previousZoomState must equal HIGHT for the reload to happen.
                if ((currentBuilding = BuildingRepository.getInstance().getCalibratingBuilding()) != null
                        && (building = buildingConverter.convert(currentBuilding)).previousZoomState == Level.VisibilityLevel.HIGHT) {
                    MapViewPresenter.this.view.reloadBuilding(building, null);
                    if (MapViewPresenter.this.centerOnUser) {
                        // These two uiController calls run directly and are not posted. Only the
                        // selected building Runnable goes through MainThreadExecutor.
                        uiController.hideGoToBuilding();
                        uiController.showButtonInfo();
                        MainThreadExecutor.getInstance().post(buildingSelectedActionRun());
                    } else {
                        MainThreadExecutor.getInstance().post(calibrationStartRunnable());
                    }
                }
            }

            @Override
            public void onError() {
            }
        });
    }

    public void notifyFloorChanged(int floorId, boolean visible) {
        // Listeners receive the floor id and its visibility unchanged.
        for (MapEventListener listener : this.listeners) {
            listener.onFloorVisibilityChanged(floorId, visible);
        }
    }

    /**
     * Ignored while calibrating or paused. The active building must have zoom level at least 14
     * and there must be no current session before the point is checked.
     */
    @Override
    public void onMapLongClick(LatLng latLng) {
        if (this.calibrating || this.paused) {
            return;
        }
        activeBuildingPresenter.loadActiveBuilding(new ActiveBuildingPresenter.ActiveBuildingCallback() {
            @Override
            public void onActiveBuildingLoaded(BuildingState buildingState) {
                // Example: an active building at zoom level 13.5 stops here, while 14.0 continues
                // to the session check.
                if (buildingState.getZoomLevelValue() < 14.0d) {
                    return;
                }
                if (mapState.hasCurrentSession()) {
                    return;
                }
                placeChecker.checkLocation(latLngConverter.toPoint(latLng), new CurrentPlaceChecker.Callback() {
                    @Override
                    public void onPlaceMatched(BuildingState building, GeoPoint point) {
                        int buildingId = building.buildingId;
                        // The floor id is the index of the selected floor of the matched building.
                        int floorId = building.getSelectedFloor().index;
                        for (MapEventListener listener : MapViewPresenter.this.listeners) {
                            // Listeners are told at once on the calling thread. The view update is
                            // posted to the main thread.
                            listener.onBuildingLongClick(floorId, buildingId, latLng);
                        }
                        MainThreadExecutor.getInstance().post(() -> view.showCustomPoiToRoute(floorId, buildingId, latLng));
                    }

                    @Override
                    public void onNoMatch() {
                        if (MapViewPresenter.this.context != null) {
                            // The error goes to the view directly here, not through
                            // MainThreadExecutor.
                            view.error(MapViewPresenter.this.context.getString(R.string.zaltaren_invalid_custom_point));
                        }
                    }
                });
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Each unpaused click flips the feature flag. Clicks while paused leave it unchanged.
     */
    public void onMapClicked() {
        if (!this.paused) {
            if (this.toggleState.isEnabled()) {
                this.toggleState.setEnabled(false);
            } else {
                this.toggleState.setEnabled(true);
            }
        }
    }

    public void onCameraMoved(float zoom, LatLng target, float tilt, float bearing, int reason) {
        // Only camera moves with reason 1 reach the listeners
        if (reason == 1) {
            notifyCameraChanged(zoom, target, tilt, bearing, reason);
        }
    }

    @Override
    public void onLocationReceived(@NonNull Location location) {
        // Every received location moves the camera there. Unlike onLocationUpdate, there is no
        // navigation or busy check.
        Coordinate coordinate = location.getCoordinate();
        LatLng latLng = new LatLng(coordinate.getLatitude(), coordinate.getLongitude());
        this.view.centerCameraIn(latLng);
    }

    public void notifyPoiEvent(int poiId, int floorId, int buildingId) {
        for (MapEventListener listener : this.listeners) {
            listener.onPoiMarkerClick(poiId, floorId, buildingId);
        }
    }

    public void notifyFloorSelected(int floorId) {
        for (MapEventListener listener : this.listeners) {
            listener.onFloorSelected(floorId);
        }
    }

    /**
     * The provider is queried on every call, not cached.
     */
    public boolean isPositioningAllowed() {
        return this.networkChecker.getProvider(this.context).isAvailable();
    }

    public void updateUserActionIfReady() {
        // Uses the same gate as scheduleRouteRendering: credentials are available and a building
        // has loaded.
        if (isPositioningAllowed() && this.buildingLoaded) {
            MainThreadExecutor.getInstance().post(userInteractionAction());
        }
    }

    /**
     * All three must hold, and zoom must be strictly above 14. A building at exactly 14.0 is not
     * zoomable.
     */
    public boolean isBuildingZoomable(BuildingState building) {
        return building.getZoomLevelValue() > 14.0 && building.isWasInside() && building.isLocked();
    }

    /**
     * For example, index -1 or an index equal to the list size returns null.
     */
    public BuildingState getBuildingAt(int index, List<BuildingState> buildings) {
        if (index >= 0 && index < buildings.size()) {
            return buildings.get(index);
        }
        return null;
    }

    public void setUiController(UiController controller) {
        this.uiController = controller;
    }

    public void setLevelPickerController(LevelPickerView controller) {
        this.levelPickerController = controller;
    }

    public void setPositioningController(PositioningView controller) {
        this.positioningController = controller;
    }

    public void setCalibrationController(CalibrationView controller) {
        this.calibrationController = controller;
    }

    /**
     * The busy flag stays set while positioning in a building. onPositioningStopped clears it.
     */
    @Override
    public void positioningModuleDidStartPositioningInBuilding(BuildingState buildingState) {
        this.positioningInBuilding = true;
        this.mapState.setBusy(true);
    }

    public void onPositioningBuildingLeft(@Nullable BuildingState buildingState) {
        // onPositioningStopped calls this with null, and only the flag changes.
        this.positioningInBuilding = false;
    }

    @Override
    public void positioningModuleDidCenteredBuilding(BuildingState currentBuilding) {
        // A null building is ignored. Otherwise the building is reloaded without a done listener.
        if (currentBuilding != null) {
            this.view.reloadBuilding(buildingConverter.convert(currentBuilding), null);
        }
    }

    /**
     * The order matters. The UI is hidden and the map cleared before the repository is emptied, so
     * nothing stale is drawn while buildings reload.
     */
    @Override
    public void positioningModuleStartReloadPositioningData() {
        this.uiController.hideUserInterface(true);
        this.view.removeElementsFromMap();
        this.view.changeMapView(this.mapMode, this.mapZoom);
        this.view.loading();
        BuildingRepository.getInstance().clear();
        BuildingRepository.getInstance().loadBuildings(new CurrentBuildingProvider.DataCallback<List<BuildingState>>() {
            @Override
            public void onSuccess(List<BuildingState> buildingStates) {
                // The fresh list is saved first, so the repository holds it before the route
                // redraw and zoomToLevel run.
                BuildingRepository.getInstance().saveBuildings(buildingStates);
                if (center != null) {
                    // A route is redrawn only if setRouteState ran earlier, since center is set
                    // nowhere else.
                    drawRouteAndCenter(MapViewPresenter.this.routePoints, MapViewPresenter.this.center, MapViewPresenter.this.zoom, null);
                }
                // zoomToLevel always runs with the stored zoom. That is 0 if setRouteState never
                // ran, which is below the 14 threshold used there.
                zoomToLevel(MapViewPresenter.this.zoom, null);
            }

            @Override
            public void onError() {
                if (MapViewPresenter.this.context == null) {
                    return;
                }
                // The toast is shown directly with the context and is not posted.
                Toast.makeText(
                        MapViewPresenter.this.context,
                        R.string.zaltaren_error_reloading_data,
                        Toast.LENGTH_SHORT
                ).show();

                // After the toast, a session is rebuilt from the context. Only a non-null session
                // marks the building as ready again.
                Session loginState = SessionFactory.createSession(MapViewPresenter.this.context);
                if (loginState == null) {
                    return;
                }
                onBuildingReady(loginState);
            }
        });
    }

    /**
     * The user marker is not redrawn while SDK navigation is running.
     */
    @Override
    public void onLocationUpdate(Location location) {
        if (!ZaltarenSdk.navigationManager().isRunning()) {
            // The busy flag is passed as centerCamera, so the camera follows the user only while
            // the map is busy.
            this.view.showUserMarker(location, this.mapState.isBusy());
        }
    }

    @Override
    public void onPositioningStopped() {
        // The counterpart of positioningModuleDidStartPositioningInBuilding: the in-building flag
        // is cleared, the marker is hidden and busy is cleared.
        onPositioningBuildingLeft(null);
        this.view.hideUserMarker();
        this.mapState.setBusy(false);
    }

    @Override
    public void onComputePosition() {
    }

    @Override
    public void onUserNotInBuilding() {
        this.view.showUserMarkerNotInBuilding();
    }

    /**
     * The centre button appears only when not busy. The marker is redrawn with the last known
     * location, if any.
     */
    @Override
    public void onPairChanged(FloorItem previousFloor, FloorItem currentFloor, BuildingState building) {
        if (!this.mapState.isBusy()) {
            for (MapEventListener listener : this.listeners) {
                listener.showCenterButton();
            }
        }
        this.view.transitionFromLevelDisplayToLevelDisplayInBuildingDisplay(levelConverter.toDto(currentFloor), buildingConverter.convert(building));
        Location location = this.locationProvider.getLastLocation();
        if (location != null) {
            this.view.showUserMarker(location, this.mapState.isBusy());
        }
        // The select-floor action callback is unregistered after the floor transition and the
        // marker redraw are requested.
        ActionCallbackRegistry.getInstance().unregister(ActionType.ACTION_SELECT_FLOOR);
    }

    /**
     * A paused, non-calibrating presenter reselects the building first. Calibration history is
     * shown only for buildings that have one.
     */
    @Override
    public void onItemsShown(List<FloorItem> floors, BuildingState building, @Nullable DoneListener listener) {
        if (this.paused && !this.calibrating) {
            // The building is reselected here directly and not posted. Its calibration request
            // follows asynchronously.
            loadSelectedBuilding();
        }
        if (building.calibrationPrepared) {
            MainThreadExecutor.getInstance().post(showCalibrationHistoryAction(building));
        }
        // Finishes once both this presenter and the view have reported back
        MultiDoneListener doneListener = new MultiDoneListener(listener, new Object[]{this, this.view});
        this.view.reloadBuilding(buildingConverter.convert(building), doneListener);
        FloorItem floor = building.getSelectedFloor();
        if (floor != null) {
            // Example: a selected floor with index 2 stores "2".
            this.mapState.setSelectedFloorId(String.valueOf(floor.index));
        }
        // Started only after the reload is issued and the selected floor id is stored, as the
        // index in string form.
        doneListener.start();
    }

    @Override
    public void onEventSelected(LevelInfo eventSelection, BuildingState building) {

    }

    @Override
    public void onResultSelected(SavedMapPoint poi, BuildingState building) {

    }

    /**
     * All steps run in one posted block in this order. The busy flag is cleared before centring on
     * the POI.
     */
    @Override
    public void showPoi(int poiId, int floorIndex, BuildingState building, boolean animate) {
        MainThreadExecutor.getInstance().post(() -> {
            Level level = this.buildingConverter.convert(building);
            MapViewPresenter.this.view.setBuildingDisplayInGoogleMapBuildingDisplay(level);
            MapViewPresenter.this.view.handlePoiSelection(true, poiId, building.buildingId);
            hideRouteAndPois();
            MapViewPresenter.this.view.centerMapOnPoiSelected(building.buildingId, poiId);
            MapViewPresenter.this.view.hideCustomPoi(building.buildingId);
            // The center-POI action callback is unregistered last, after the camera has been
            // centred.
            ActionCallbackRegistry.getInstance().unregister(ActionType.ACTION_CENTER_POI);
        });
    }

    @Override
    public void setPoiVisible(int poiId, boolean animate) {
        // This always posts a deselection, with false and 0 as the first two arguments, whatever
        // animate is.
        MainThreadExecutor.getInstance().post(() -> view.handlePoiSelection(false, 0, poiId));
    }

    @Override
    public void lock() {
    }

    @Override
    public void removePoi(int buildingId) {
        this.view.hideCustomPoi(buildingId);
    }

    @Override
    public void updateCustomSavedPoi(int floorId) {
        this.view.updateCustomSavedPoi(floorId);
    }

    @Override
    public void onNavigationFinished(final Navigation navigation) {
        clearRouteState();
    }

    @Override
    public void onNavigationStatusChanged(NavigationRouteState route) {
        // Each status update redraws the route directly on the caller's thread.
        view.showRoute(route);
    }

    @Override
    public void onNavigationEnded(final Navigation navigation) {
        clearRouteState();
    }

    @Override
    public void onNavigationErrorOccurred(NavigationError error, Navigation navigation) {
    }

    @Override
    public void onNavigationRequested(final Navigation navigation) {

    }

    @Override
    public void onNavigationPaused() {

    }

    @Override
    public void onNavigationResumed() {
    }

    @Override
    public void onNavigationStarted(Navigation navigation) {
        // Only the toolbar is hidden here. The route appears through onNavigationStatusChanged.
        this.view.hideToolbar();
    }

    @Override
    public void onUserOutsideRoute() {
    }

    @Override
    public void onDestinationReached() {
    }

    @Override
    public void onBuildingSelected(Level level) {
        // Posted without a done listener, unlike showBuildingAction, which calls showSearchResult
        // at once with the caller's listener.
        MainThreadExecutor.getInstance().post(() -> showSearchResult(level, null));
    }

    @Override
    public void showBuildingAction(BuildingState building, DoneListener doneListener) {
        showSearchResult(buildingConverter.convert(building), doneListener);
    }

    @Override
    public void sendBuilding(BuildingState building) {
        // Shows the building, confines the map to it, then marks the map active. consumeBackPress
        // returns false while the map is active.
        showBuildingAction(building, null);
        limitMapToBuilding(building);
        MapState.getInstance().setActive(true);
    }

    @Override
    public void clearBuilding() {
        // Null lifts the limit, and the map is marked inactive again.
        this.view.limitMapToThisBuilding(null);
        MapState.getInstance().setActive(false);
    }

    @Override
    public void onEventSelected(LevelInfo eventSelection) {
    }

    @Override
    public void onCustomPoiSelected(SavedMapPoint poi) {
    }

    /**
     * Ignored while a session is current.
     */
    @Override
    public void onPlaceShown(BuildingState building) {
        if (mapState.hasCurrentSession()) {
            return;
        }
        MainThreadExecutor.getInstance().post(() -> {
            // Busy is cleared and the centre button shown before the camera centres on the
            // building.
            hideRouteAndPois();
            MapViewPresenter.this.view.centerOn(MapViewPresenter.this.buildingConverter.convert(building));
        });
    }

    /**
     * Ignored while a session is current.
     */
    @Override
    public void onMapReset() {
        if (mapState.hasCurrentSession()) {
            return;
        }
        // Deselection runs on the main thread through a method reference on the view.
        MainThreadExecutor.getInstance().post(view::onBuildingMarkerDeselected);
    }

    @Override
    public void onGoInside(BuildingState building) {
        // Both the conversion and the animation run on the main thread.
        MainThreadExecutor.getInstance().post(() -> MapViewPresenter.this.view.animateToInside(MapViewPresenter.this.buildingConverter.convert(building)));
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Example: loading true passes false to setMapLogoRespect, and loading false passes true.
        this.view.setMapLogoRespect(!isLoading);
    }

    @Override
    public void onGeofenceEventDeselected(GeofenceEventHolder event) {
    }

    @Override
    public void onGeofenceEventsCleared() {
    }

    @Override
    public void onGeofenceEventSelected(GeofenceEventHolder event) {
    }

    @Override
    public void onIndoorMapLoadError() {
    }

    @Override
    public void onEventScheduleLoadError() {
    }

    /**
     * True only when a first building exists, is not calibrating, the map is not active, and its
     * zoom level is at least 14. The camera moves to its position only in that true case.
     */
    @Override
    public boolean consumeBackPress() {
        BuildingState current = BuildingRepository.getInstance().getCalibratingBuilding();
        // The building comes from getCalibratingBuilding and must be neither isCalibrating nor
        // calibrationRunning. Otherwise the press is not consumed.
        if (current != null && !current.isCalibrating() && !current.calibrationRunning) {
            if (MapState.getInstance().isActive()) {
                return false;
            }
            // Example: zoom level 14.0 passes and moves the camera to the building centre, while
            // 13.9 returns false.
            if (current.getZoomLevelValue() < 14.0d) {
                return false;
            }
            GeoPoint position = current.center;
            this.view.moveToCoordinate(new LatLng(position.latitude, position.longitude));
            return true;
        }
        return false;
    }

    /**
     * Busy is set before the marker is redrawn, so the marker is drawn in busy mode.
     */
    public void onCameraCentered() {
        this.mapState.setBusy(true);
        Location location = this.locationProvider.getLastLocation();
        if (location != null) {
            this.view.showUserMarker(location, this.mapState.isBusy());
        }
        // Listeners hide the centre button, the reverse of hideRouteAndPois, which shows it.
        for (MapEventListener listener : this.listeners) {
            listener.hideCenterButton();
        }
    }

    public void onStart() {
    }

    /**
     * This can fire as soon as the constructor registers, before setUiController, hence the null
     * check.
     */
    @Override
    public void onActiveBuildingChange(String buildingIdentifier) {
        UiController controller;
        if ((controller = this.uiController) != null) {
            controller.onActiveBuildingSelected();
        }
    }

    @Override
    public void onNoActiveBuilding() {
        UiController controller;
        // The same null guard as onActiveBuildingChange, for callbacks that arrive before
        // setUiController.
        if ((controller = this.uiController) != null) {
            controller.notActiveBuildingSelected();
        }
    }
}
