/*
 * Coordinates indoor navigation between the RouteView, the NavigationController that requests
 * routes, the LocationTracker and the NavigationCallback listeners reached through the dispatcher.
 * lock, or startRoute, picks a destination from the current building, announces it and either
 * requests a route from the last fix or waits for the next location update. Route results,
 * progress and reroutes arrive through routeCallback and update the shared MapState session, the
 * view and the listeners. stopNavigation is the one place that clears the destination and reports
 * ERROR, CANCELED or DESTINATION_REACHED. currentPoint also filters updates: a route whose
 * destination differs from it is dropped.
 */
package es.zaltaren.maps.internal;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.android.gms.maps.model.LatLng;

import es.zaltaren.maps.library.R;
import es.zaltaren.sdk.directions.DirectionsRequest;
import es.zaltaren.sdk.model.cartography.Circle;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.directions.Route;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.model.navigation.NavigationProgress;
import es.zaltaren.wayfinding.LibrarySettings;
import es.zaltaren.wayfinding.navigation.Destination;
import es.zaltaren.wayfinding.navigation.Navigation;
import es.zaltaren.wayfinding.navigation.NavigationError;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Navigation Presenter
 */
public class NavigationPresenter implements
        LifecycleListener,
        PoiListener,
        PositioningListener,
        MapEventListener,
        MapLifecycleListener,
        NavigationCallback,
        Validatable,
        Lockable,
        RouteActionsInterface {

    public static final String TAG = "n9";

    public static String getTag() {
        return TAG;
    }

    public final RouteView view;

    public final LocationTracker positioning;

    public final NavigationController navigator;

    /**
     * Every listener added through onNavigationEvent, including those from the set...Presenter
     * methods, is reached through this dispatcher.
     */
    public final NavigationDispatcher dispatcher = new NavigationDispatcher();

    /**
     * lock reads the current building from this shared repository.
     */
    public final CurrentBuildingProvider<BuildingState> buildingProvider = BuildingRepository.getInstance();

    public MapViewActions routeInfo;

    /**
     * Shared singleton holding the current route session; isNavigating and finishNavigation test
     * it.
     */
    public MapState navigationState = MapState.getInstance();

    /**
     * Set only when a route was asked for with no fix while positioning was off; the next
     * onLocationUpdate consumes it.
     */
    public boolean waitingForLocation = false;
    /**
     * Null for destinations that are not POIs, which makes buildNavigation report LOCATION; the
     * initial empty string counts as POI.
     */
    public String destinationId = "";
    public String destinationName = "";

    /**
     * Destination of the active or pending route. While it is Point.EMPTY_INDOOR,
     * shouldIgnoreUpdate drops every route update.
     */
    public Point currentPoint = Point.EMPTY_INDOOR;

    public AppPreferences appSettings;

    public LibrarySettings librarySettings;

    /**
     * onSuccess, onFailure and onDestinationReached move their work to the main executor.
     * onProgress and onUserOutsideRoute run on the calling thread and synchronize on this listener
     * object, not on the presenter.
     */
    public NavigationController.RouteListener routeCallback =
            new NavigationController.RouteListener() {
                @Override
                public void onSuccess(Route route) {
                    getTag();
                    MainExecutor.getMainExecutor().execute(() -> onRouteUpdateStart(NavigationRouteState.create(route)));
                }

                @Override
                public void onFailure(es.zaltaren.sdk.error.Error error) {
                    getTag();
                    MainExecutor.getMainExecutor().execute(() -> handleRouteError(NavigationPresenter.this, error));
                }

                @Override
                public void onDestinationReached() {
                    getTag();
                    MainExecutor.getMainExecutor().execute(() -> finishRouteFromUi(NavigationPresenter.this, true));
                }

                @Override
                public synchronized void onProgress(NavigationProgress progress) {
                    getTag();
                    if (progress == null) {
                        getTag();
                        return;
                    }

                    NavigationRouteState currentRoute = getNavigationState(NavigationPresenter.this).getCurrentSession();
                    if (currentRoute == null) {
                        getTag();
                        return;
                    }

                    Location location = getPositioning(NavigationPresenter.this).getLastLocation();
                    if (location != null) {
                        Location closestLocationInRoute = progress.getClosestLocationInRoute();

                        // The marker snaps to the closest route point when that point is HIGH
                        // quality and less than 3.0 away, or when the fix is on another floor. For
                        // example, a HIGH point 2.4 away snaps, but one exactly 3.0 away does not.
                        boolean quality = closestLocationInRoute.getQuality() == Location.Quality.HIGH;
                        boolean floorChanged = !location.getFloorIdentifier().equals(closestLocationInRoute.getFloorIdentifier());

                        if ((quality && progress.getDistanceToClosestPointInRoute() < 3.0) || floorChanged) {
                            getRouteInfo(NavigationPresenter.this).showUserMarker(closestLocationInRoute, getNavigationState(NavigationPresenter.this).isBusy());
                        } else {
                            getRouteInfo(NavigationPresenter.this).showUserMarker(location, getNavigationState(NavigationPresenter.this).isBusy());
                        }

                        // Quality is always taken from the raw fix, even when the marker was
                        // snapped.
                        getView(NavigationPresenter.this).showQuality(location.getQuality());
                    }

                    // The session is updated even without a fix, before onRouteProgressUpdate
                    // applies its filter.
                    currentRoute.update(progress);
                    onRouteProgressUpdate(currentRoute);
                }

                @Override
                public synchronized void onUserOutsideRoute() {
                    getTag();
                    NavigationRouteState currentRoute = getNavigationState(NavigationPresenter.this).getCurrentSession();
                    Location location = getPositioning(NavigationPresenter.this).getLastLocation();
                    if (location != null && currentRoute != null) {
                        // Rerouting happens only indoors: an outdoor fix shows a message and
                        // cancels, and otherwise a new route to the session's destination is
                        // requested.
                        if (location.isOutdoor()) {
                            getView(NavigationPresenter.this).showDirectionsNotAvailableInOutdoorMessage();
                            NavigationPresenter.this.unlock();
                        } else {
                            routeFrom(NavigationPresenter.this, location, currentRoute.getDestination());
                        }
                    } else
                        getTag();
                }
              };

    /**
     * Constructor
     *
     * @param view          instance of RouteView
     * @param navigator     instance of NavigationController
     * @param positioning   instance of LocationTracker
     * @param routeInfo     instance of MapViewActions
     * @param appSettings   instance of AppPreferences
     * @param librarySettings instance of LibrarySettings
     */
    public NavigationPresenter(RouteView view, NavigationController navigator, LocationTracker positioning, MapViewActions routeInfo, AppPreferences appSettings, LibrarySettings librarySettings) {
        this.view = view;
        this.positioning = positioning;
        this.navigator = navigator;
        this.routeInfo = routeInfo;
        this.appSettings = appSettings;
        this.librarySettings = librarySettings;
    }

    @Override
    public void onStart() {
        // Empty implementation
    }

    @Override
    public void onStop() {
        // Empty implementation
    }

    @Override
    public void onLocationUpdate(Location location) {
        // The route goes to the currentPoint stored by startNavigation. The flag is cleared even
        // if calculateRoute returned without requesting a route.
        if (waitingForLocation) {
            calculateRoute(location, currentPoint);
            waitingForLocation = false;
        }
    }

    @Override
    public void onComputePosition() {
        // Empty implementation
    }

    @Override
    public void onPositioningStopped() {
        // Stopping positioning cancels navigation through onBuildingStopped.
        onBuildingStopped(null);
    }

    @Override
    public void positioningModuleStartReloadPositioningData() {
        // Empty implementation.
    }

    @Override
    public void onUserNotInBuilding() {
        unlock();
    }

    /**
     * Register a listener for navigation related events.
     *
     * @param callback navigation listener
     */
    public void onNavigationEvent(NavigationCallback callback) {
        // The set...Presenter methods below all register through this same call.
        dispatcher.addListener(callback);
    }

    public void setMapPresenter(NavigationCallback mapPresenter) {
        onNavigationEvent(mapPresenter);
    }

    public void setInfoViewPresenter(NavigationCallback infoViewPresenter) {
        onNavigationEvent(infoViewPresenter);
    }

    public void setPositioningPresenter(NavigationCallback positioningPresenter) {
        onNavigationEvent(positioningPresenter);
    }

    public void setPoiPresenter(NavigationCallback poiPresenter) {
        onNavigationEvent(poiPresenter);
    }

    public void setUserInteractionsDelegate(NavigationCallback userInteractionsDelegate) {
        onNavigationEvent(userInteractionsDelegate);
    }

    /**
     * Register a listener to intercept Direction API requests.
     *
     * @param interceptors a Directions request interceptor attached to the requests.
     */
    public void onRouteEvent(RequestInterceptors interceptors) {
        navigator.setRequestCustomizer(interceptors);
    }

    @Override
    public void onMapDestroyed() {
        unlock();
    }

    @Override
    public void onMapStarted() {
        // do nothing
    }

    @Override
    public void onCenterViewClicked() {
        // Centring the view sends paused to listeners, as onRouteUpdateStart does after each
        // accepted route.
        dispatcher.notifyPaused();
    }

    @Override
    public void onMapPaused() {
        // do nothing
    }

    @Override
    public void onRouteViewDestroyed() {
        routeInfo = null;
    }

    /**
     * These static accessors let routeCallback reach the presenter's fields and methods.
     */
    public static MapState getNavigationState(NavigationPresenter navigationPresenter) {
        return navigationPresenter.navigationState;
    }

    public static MapViewActions getRouteInfo(NavigationPresenter navigationPresenter) {
        return navigationPresenter.routeInfo;
    }

    public static RouteView getView(NavigationPresenter navigationPresenter) {
        return navigationPresenter.view;
    }

    public static LocationTracker getPositioning(NavigationPresenter navigationPresenter) {
        return navigationPresenter.positioning;
    }

    public static void routeFrom(NavigationPresenter navigationPresenter, Location location, Point destination) {
        navigationPresenter.calculateRoute(location, destination);
    }

    public static void finishRouteFromUi(NavigationPresenter navigationPresenter, boolean finished) {
        navigationPresenter.finishNavigation(finished);
    }

    public static void handleRouteError(NavigationPresenter navigationPresenter, es.zaltaren.sdk.error.Error error) {
        navigationPresenter.onRouteError(error);
    }

    /**
     * The Navigation snapshot is built before the destination fields are cleared, so listeners
     * receive the old destination and route. If the navigator is inactive and no error is given,
     * nothing is built: for example, unlock while idle hides the UI and stops updates but sends no
     * CANCELED. Statuses outside the switch notify nobody.
     */
    public final synchronized void stopNavigation(Navigation.Status status, @Nullable NavigationError error) {
        Navigation navigation;

        if (navigator.isActive() || error != null) {
            navigation = buildNavigation(status);
        } else {
            navigation = null;
        }

        this.view.hideUserInterface();
        this.navigator.stopRouteUpdates();

        destinationName = "";
        currentPoint = Point.EMPTY_INDOOR;

        this.view.onRouteStopped();

        if (navigation != null) {
            switch (status) {
                case ERROR:
                    dispatcher.notifyNavigationError(error, navigation);
                    break;
                case CANCELED:
                    dispatcher.notifyNavigationFinished(navigation);
                    break;
                case DESTINATION_REACHED:
                    dispatcher.notifyNavigationEnded(navigation);
                    break;
            }
        }
    }

    /**
     * Does nothing without a current session; otherwise the optional message is shown before
     * stopping with DESTINATION_REACHED.
     */
    public final void finishNavigation(boolean showFinnishMessage) {
        if (navigationState.getCurrentSession() == null) {
            return;
        }

        if (showFinnishMessage) {
            this.view.showRouteFinishedMessage();
        }

        stopNavigation(Navigation.Status.DESTINATION_REACHED, null);
    }

    @Override
    public synchronized void unlock() {
        stopNavigation(Navigation.Status.CANCELED, null);
    }

    /**
     * Destinations are tried in order: a selected POI whose identifier is not "-1", then the
     * destination of an ongoing navigation, then the custom POI. A selected POI with identifier
     * "-1" falls through to the next case; with none of these, or no route context, nothing
     * happens.
     */
    public final synchronized void startNavigation(BuildingState state) {
        String id;
        String name;
        Point point;

        if (this.view.getRouteContext() == null) {
            return;
        }

        PlaceItem selectedPoi = state.getSelectedPoi();
        if (selectedPoi != null && !selectedPoi.poi.getIdentifier().equals("-1")) {
            id = selectedPoi.poi.getIdentifier();
            point = selectedPoi.poi.getPosition();
            name = selectedPoi.poi.getName();
        } else if (state.isNavigating()) {
            id = null;
            point = state.getDestinationPoint().toPoint();
            // A null id here makes the navigation a LOCATION, named with the custom-route string.
            name = this.view.getRouteContext().getString(R.string.zaltaren_custom_route);
        } else if (state.poiSelection.getCustomPoi() != null) {
            id = null;
            point = state.poiSelection.getCustomPoi().toPoint();
            name = state.poiSelection.getCustomPoi().getName();
        } else {
            return;
        }

        destinationId = id;
        destinationName = name;
        currentPoint = point;

        Navigation navigation = buildNavigation(Navigation.Status.REQUESTED);
        // REQUESTED is sent before any location check, so it goes out even when the route is
        // deferred or refused outdoors.
        dispatcher.notifyNavigationRequested(navigation);

        Location location = positioning.getLastLocation();
        // With no fix and positioning stopped, listeners are asked to start positioning and the
        // route waits for onLocationUpdate. With no fix but positioning running, nothing is
        // queued.
        if (location == null) {
            if (!positioning.isRunning()) {
                dispatcher.notifyPositioningRequired();

                currentPoint = point;
                waitingForLocation = true;
            }
            return;
        }

        // An outdoor fix only shows a message; no route is requested.
        if (location.isOutdoor()) {
            this.view.showDirectionsNotAvailableInOutdoorMessage();
        } else {
            waitingForLocation = false;
            calculateRoute(location, point);
        }
    }

    /**
     * The category follows destinationId: null gives LOCATION and any other value gives POI. The
     * route comes from the current MapState session, or is null without one.
     */
    public final Navigation buildNavigation(Navigation.Status status) {
        Destination.Category type;
        if (destinationId != null) {
            type = Destination.Category.POI;
        } else {
            type = Destination.Category.LOCATION;
        }

        NavigationRouteState session = navigationState.getCurrentSession();
        return new DestinationNavigation(type, currentPoint, status, destinationId, destinationName, session != null ? session.route : null);
    }

    /**
     * SDK codes 3011, 3021, 3041 and 3051 each show their own message and other codes show none;
     * every error then stops navigation with ERROR.
     */
    public final void onRouteError(es.zaltaren.sdk.error.Error error) {
        new StringBuilder().append("onFailure: ").append(error);

        switch (error.getCode()) {
            case 3011:
                view.showErrorCalculating();
                break;
            case 3021:
                view.showRouteNotFound();
                break;
            case 3041:
                view.showGraphNotFound();
                break;
            case 3051:
                view.showGraphBetweenTwoPointsNotFound();
                break;
        }

        stopNavigation(Navigation.Status.ERROR, SdkNavigationError.fromSdkError(error));
    }

    /**
     * A route is requested only when both ends are indoor and the tracker is not in
     * USER_NOT_IN_BUILDING. Otherwise it returns silently, with no callback or error for the
     * caller.
     */
    public final void calculateRoute(Location location, Point destination) {
        DirectionsRequest.AccessibilityMode accessibilityMode = AppPreferences.getInstance(this.view.getRouteContext()).getAccessibilityMode();
        boolean avoidFloorChanges = AppPreferences.getInstance(this.view.getRouteContext()).isDirectionsMinimizeFloorChanges();

        if (!location.isOutdoor() && !destination.isOutdoor()) {
            if (LocationTracker.getInstance().getState() == LocationTracker.State.USER_NOT_IN_BUILDING) {
                return;
            }

            view.initTTS();
            boolean isttsEnabled = appSettings.isTextToSpeechEnabled();
            this.navigator.requestRoute(location, destination, accessibilityMode, avoidFloorChanges, isttsEnabled, routeCallback);
        }
    }

    /**
     * Indications come from app preferences when the feature flag is on and from LibrarySettings
     * otherwise. Spoken guidance needs TTS to be both enabled and configured.
     */
    public final void showNavigationUi(NavigationRouteState route) {
        navigationState.setCurrentSession(route);

        boolean showIndications = appSettings.isShowIndications();
        boolean isTtsConfigured = appSettings.isTextToSpeechEnabled() && appSettings.isTextToSpeechConfigured();

        if(!FeatureFlags.isEnabled()) {
            showIndications = librarySettings.isShowNavigationIndications();
        }

        new StringBuilder().append(librarySettings.isShowNavigationIndications()).append("");
        this.view.showUserInterface(isTtsConfigured, showIndications);
    }

    /**
     * Drops updates while positioning is off or no destination is set, and late results whose
     * destination differs from currentPoint, such as a route to a destination that has since been
     * replaced.
     */
    public final boolean shouldIgnoreUpdate(NavigationRouteState route) {
        return !positioning.isRunning() ||
                currentPoint.equals(Point.EMPTY_INDOOR) ||
                !route.getDestination().equals(currentPoint);
    }

    public final String formatDistance(NavigationRouteState route) {
        // Distance is rounded up and printed with one decimal; for example, 12.3 prints as 13.0 m,
        // with the separator of the default locale.
        return String.format(Locale.getDefault(), "%.1f m", Math.ceil(route.getDistanceToGoal()));
    }

    public final String formatArrivalTime(NavigationRouteState route) {
        // Minutes are the distance divided by 60 and rounded up; for example, 130 adds 3 minutes
        // to the current time, which is shown as HH:mm.
        double time = Math.ceil(route.getDistanceToGoal() / 60);
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTime(new Date(System.currentTimeMillis()));
        currentTime.add(Calendar.MINUTE, (int) time);
        String formattedArrivalTime = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(currentTime.getTime());
        return String.format(Locale.getDefault(), "%s", formattedArrivalTime);
    }

    public final String formatDuration(NavigationRouteState route) {
        // Uses the same ceil(distance / 60) as the arrival time, so 130 prints as 3.0 min.
        return String.format(Locale.getDefault(), "%.1f min", Math.ceil(route.getDistanceToGoal() / 60));
    }

    /**
     * Handler when receiving an update process of the directions.
     * @param route direction returned by the initialization.
     */
    public synchronized void onRouteUpdateStart(NavigationRouteState route) {
        // The session is stored and "calculating" shown, then started, reroute and paused are sent
        // in that order. A route to the destination of the session already shown is a re-route of
        // the same navigation, which was started before, so started is not sent again.
        if (shouldIgnoreUpdate(route)) {
            return;
        }

        NavigationRouteState shown = navigationState.getCurrentSession();
        // This must be computed before showNavigationUi, which overwrites the current session with
        // the new route.
        boolean rerouted = shown != null && shown.getDestination().equals(currentPoint);

        showNavigationUi(route);

        view.showCalculating(destinationName);

        if (!rerouted) {
            dispatcher.notifyStarted(buildNavigation(Navigation.Status.STARTED));
        }
        dispatcher.notifyRerouteStarted();
        dispatcher.notifyPaused();
    }

    /**
     *  Handler when receiving a new progress update of the directions.
     * @param route navigation session updated.
     */
    @VisibleForTesting
    public synchronized void onRouteProgressUpdate(NavigationRouteState route) {
        // Progress passes the same filter as a new route; accepted progress refreshes distance,
        // duration, arrival time and indications and reports the session to listeners.
        if (shouldIgnoreUpdate(route)) {
            return;
        }

        showNavigationUi(route);

        view.update(destinationName, formatDistance(route), formatDuration(route), formatArrivalTime(route), route.getCurrentIndication(), route.getNextIndication());

        dispatcher.notifyNavigationStatusChanged(route);
    }

    @Override
    public synchronized void onEventConfirmed(GeofenceEventHolder item) {
        Circle conversion = item.event.getConversion();

        if (conversion == null) {
            return;
        }

        Location location = positioning.getLastLocation();
        if (location == null) {
            return;
        }

        currentPoint = conversion.getCenter();
        destinationName = item.getName();

        calculateRoute(location, currentPoint);
    }

    public void onBuildingStopped(@Nullable BuildingState oldBuilding) {
        // Drops any pending wait for a location before cancelling navigation.
        waitingForLocation = false;
        unlock();
    }

    public boolean isNavigating() {
        return navigationState.hasCurrentSession();
    }

    @Override
    public void positioningModuleDidStartPositioningInBuilding(BuildingState buildingState) {
        // Empty implementation
    }

    @Override
    public void positioningModuleDidCenteredBuilding(BuildingState buildingState) {
        // Empty implementation
    }

    @Override
    public boolean consumeBackPress() {
        // Back press is consumed only while a session exists, and it cancels that session.
        if (isNavigating()) {
            unlock();
            return true;
        }
        return false;
    }

    @Override
    public void lock() {
        Context context = view.getRouteContext();
        if (context == null) return;
        // Refuses with the outdoor message when positioning is off but global positioning is
        // enabled in preferences; without a route context or a current building it does nothing.
        if (!positioning.isRunning() && AppPreferences.getInstance(context).isGlobalPositioningEnabled()) {
            this.view.showDirectionsNotAvailableInOutdoorMessage();
            return;
        }

        BuildingState buildingState = this.buildingProvider.getCurrentBuilding();

        if (buildingState == null) return;
        startNavigation(buildingState);
    }

    /**
     * A route asked for through the actions interface starts as the "get me there" reset does.
     */
    @Override
    public void startRoute() {
        lock();
    }

    @Override
    public void showPoi(int id, int floorId, BuildingState buildingState, boolean isBuildingLoaded) {
        // Empty implementation
    }

    @Override
    public void removePoi(int id) {
        // Empty implementation
    }

    @Override
    public void updateCustomSavedPoi(int id) {
        // Empty implementation
    }

    @Override
    public void setEnabled(boolean isPressed) {
        // The toggle state is saved as the text-to-speech preference.
        appSettings.setTextToSpeech(isPressed);
    }

    @Override
    public void setPoiVisible(int id, boolean isVisible) {
        // Empty implementation
    }

    @Override
    public void onItemSelected(GeofenceEventHolder item) {
        // Empty implementation
    }

    @Override
    public void onClear() {
        // Empty implementation
    }

    @Override
    public void onMapReady() {
        // Empty implementation
    }

    @Override
    public void onPoiMarkerClick(int poiId, int floorId, int buildingId) {
        // Empty implementation
    }

    @Override
    public void onFloorSelected(int floorId) {
        // Empty implementation
    }

    @Override
    public void onFloorVisibilityChanged(int floorId, boolean isVisible) {
        // Empty implementation
    }

    @Override
    public void onCameraIdle() {
        // Empty implementation
    }

    @Override
    public void onCameraMoved(float zoom, LatLng location, float bearing, float tilt, int reason) {
        // Any camera movement shows the centre button, whatever the reason code.
        view.showCenterViewButton();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Empty implementation
    }

    @Override
    public void showCenterButton() {
        view.showCenterViewButton();
    }

    @Override
    public void hideCenterButton() {
        view.hideCenterViewButton();
    }


    @Override
    public void onBuildingLongClick(int floorId, int buildingId, LatLng latLng) {
        // Empty implementation
    }

}
