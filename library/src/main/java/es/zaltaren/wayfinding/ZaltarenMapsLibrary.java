package es.zaltaren.wayfinding;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.OnMapReadyCallback;

import es.zaltaren.maps.internal.Validatable;
import es.zaltaren.maps.internal.MapControlsConfigurator;
import es.zaltaren.maps.internal.LocationTracker;
import es.zaltaren.maps.internal.MapsActionsController;
import es.zaltaren.maps.library.domain.interceptor.Interceptor;
import es.zaltaren.maps.library.ui.util.LibraryLoginFragment;
import es.zaltaren.sdk.directions.DirectionsRequest;
import es.zaltaren.sdk.location.ExternalLocation;
import es.zaltaren.sdk.location.LocationRequest;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.Geofence;
import es.zaltaren.sdk.model.cartography.Poi;
import es.zaltaren.sdk.navigation.NavigationRequest;
import es.zaltaren.wayfinding.actions.ActionsCallback;

import java.util.List;
import java.util.Map;

/**
 * The Zaltaren maps library. Use {@link ZaltarenMapsListener#onSuccess()} to access all library commands.
 * Extends {@link LibraryContext} which processes the initialization.
 */
public class ZaltarenMapsLibrary extends LibraryContext {

    /**
     * Tag under which the maps fragment is registered in the fragment manager. It also prefixes
     * most ensureReady messages.
     */
    public static final String fragmentTag = "es.zaltaren.wayfinding.ZaltarenMapsLibrary";
    /** Inner fragment that shows the map. */
    public MapsFragment mapsFragment;
    /** Container in which the library fragment is placed. */
    public final @IdRes int containerId;
    /** Wayfinding controller. */
    public MapsActionsController wayfindingController;
    /** Overlay controller. */
    public MapControlsConfigurator overlayController;

    /**
     * The container id is fixed for the life of this object. Both load() and loadInFragment()
     * place the login fragment and then the maps fragment in it.
     */
    public ZaltarenMapsLibrary(@IdRes int containerId, @NonNull FragmentActivity context, @NonNull LibrarySettings settings) {
        super(context, settings);
        this.containerId = containerId;
    }

    // #START -------------------------------------------------------------------------------------
    // START FRAGMENT METHODS.
    // --------------------------------------------------------------------------------------------

    /**
     * Once the user has been logged, initialize the fragment and add it to the fragment manager.
     */
    private static class LibraryCallback implements CredentialsStrategy.Callback {

        /**
         * Back-reference so the login result can drive the owning library. It is held for as long
         * as the callback is kept.
         */
        private final ZaltarenMapsLibrary mapsLibrary;

        LibraryCallback(ZaltarenMapsLibrary mapsLibrary) {
            this.mapsLibrary = mapsLibrary;
        }

        @Override
        public void onCredentialsSuccess() {
            // Credentials accepted: only from here on does mapsFragment exist, so ensureReady
            // stops throwing.
            mapsLibrary.initializeMapsFragment();
        }

        @Override
        public void onCredentialsError(int errorCode) {
            // The error code is forwarded unchanged. mapsFragment stays null, so every guarded
            // command keeps throwing.
            mapsLibrary.notifyError(errorCode);
        }
    }

    /**
     * Creates the fragment, swaps it into the container and builds both controllers on it. Calling
     * this again replaces the fragment and both controllers with new instances.
     */
    public final void initializeMapsFragment() {
        // Add fragment to the container in the app.
        FragmentManager fm = getFragmentManager();
        mapsFragment = new MapsFragment();
        mapsFragment.setLibrary(this);

        // Flushes queued transactions, such as the login fragment's, so the replace below is
        // applied after them and not overtaken by them.
        fm.executePendingTransactions();
        // replace drops whatever occupies containerId, including the login fragment. commitNow
        // applies it synchronously, so the controllers built below get a fragment that is already
        // added. commitNow throws if the host state is already saved.
        fm.beginTransaction().replace(containerId, mapsFragment, fragmentTag).commitNow();

        // Controllers are created once the fragment exists.
        wayfindingController = new MapsActionsController(this, mapsFragment);
        overlayController = new MapControlsConfigurator(this, mapsFragment);
    }
    // --------------------------------------------------------------------------------------------
    // END FRAGMENT METHODS.
    // #END ---------------------------------------------------------------------------------------

    // #START -------------------------------------------------------------------------------------
    // A: Ensure the lib has been initialized before calling commands.
    // --------------------------------------------------------------------------------------------
    public final void ensureReady(String message) {
        // Readiness is only a non-null mapsFragment. initializeMapsFragment sets it and unload
        // clears it.
        if (mapsFragment != null) return;
        // Unchecked, so callers need no try/catch. The message names the command that was called
        // too early.
        throw new UnsupportedConfigurationException(message);
    }
    // --------------------------------------------------------------------------------------------
    // A: Ensure the lib has been initialized before calling commands.
    // #END ---------------------------------------------------------------------------------------

    // #START -------------------------------------------------------------------------------------
    // B: Loading of the lib. Two methods available:
    //      - The Zaltaren Library is itself a Fragment and it will be attached to the 'containerId' provided.
    //      - It will be loaded as a child fragment of the container fragment.
    // --------------------------------------------------------------------------------------------
    /**
     * Load the libray in the 'containerId' provided on creation of this object.
     */
    public void load() {
        // A null parent means no container fragment is used.
        loadInFragment(null);
    }

    /**
     * Load the libray in the 'containerId' provided on creation of this object.
     * The library will be loaded as a child fragment of the provided Fragment.
     * @param parent The container Fragment. The library will be loaded as its child.
     */
    public void loadInFragment(Fragment parent) {
        // Assigned before the next two lines run, because both of them go through the fragment
        // manager.
        parentFragment = parent;
        // The login fragment occupies the container until credentials succeed and
        // initializeMapsFragment replaces it.
        LibraryLoginFragment.onLogin(getFragmentManager(), containerId);
        // Asynchronous: the result arrives through LibraryCallback, so commands must wait for
        // onSuccess.
        initializeContext(new LibraryCallback(this));
    }

    /** Remove the library from the container. */
    public void unload() {
        // Fragment transactions have to run on the main thread, hence the runOnUiThread call
        // below. Before the answer, or once unloaded, there is no map fragment to remove.
        Runnable removeFragment = () -> {
            if (mapsFragment == null) {
                return;
            }
            FragmentManager fm = getFragmentManager();
            fm.executePendingTransactions();
            fm.beginTransaction().remove(mapsFragment).commitNow();
            // From here on, guarded commands throw again until the next successful load.
            mapsFragment = null;
        };

        // runOnUiThread runs the code at once when already on the main thread and posts it
        // otherwise. In the posted case mapsFragment may still be set when unload returns.
        context.runOnUiThread(removeFragment);
    }
    // --------------------------------------------------------------------------------------------
    // B: Loading of the lib.
    // #END ---------------------------------------------------------------------------------------

    // #START -------------------------------------------------------------------------------------
    // C: 'Private' methods with some Maps specific expectation.
    // --------------------------------------------------------------------------------------------
    /**
     * Use this method to add private extensions to the library.
     * WARNING: It will sync analytics impl.
     * @param privateExtensions PrivateExtensions instance.
     */
    public void addPrivateExtensions(PrivateExtensions privateExtensions) {
        // The check runs first, so a premature call changes neither the analytics module nor the
        // fragment.
        ensureReady("Call to addPrivateExtensions() before onSuccess().");
        setZaltarenAnalyticsModule(privateExtensions.getAnalyticsImpl());
        mapsFragment.setLibraryPrivateExtensions(privateExtensions);
    }

    /** Provide onBackPressed event from parent Activity. */
    @Override
    public boolean onBackPressed() {
        ensureReady(fragmentTag + "#onBackPressed() called before onSuccess().");
        // Returns the fragment's answer unchanged. Before onSuccess the call throws instead of
        // returning false.
        return mapsFragment.onBackPressed();
    }

    /** Add a listener for back-press events. */
    public void addOnBackPressedListener(Validatable listener) {
        ensureReady(fragmentTag + "#addOnBackPressedListener() called before onSuccess().");
        mapsFragment.addOnBackPressedListener(listener);
    }

    /** Dismiss the toasts shown by the library. */
    public void closeToasts() {
        ensureReady(fragmentTag + "#closeToasts() called before onSuccess().");
        mapsFragment.closeToasts();
    }

    /** Provide a last interception for location request. */
    @Override
    public void addLocationRequestInterceptor(Interceptor<LocationRequest.Builder> interceptor) {
        ensureReady(fragmentTag + "#addLocationRequestInterceptor() called before onSuccess().");
        mapsFragment.addLocationRequestInterceptor(interceptor);
    }

    /** Provide a last interception for navigation request. */
    @Override
    public void addNavigationRequestInterceptor(Interceptor<NavigationRequest.Builder> interceptor) {
        ensureReady(fragmentTag + "#addNavigationRequestInterceptor() called before onSuccess().");
        mapsFragment.addNavigationRequestInterceptor(interceptor);
    }

    /** Provide a last interception for directions request. */
    @Override
    public void addDirectionsRequestInterceptor(Interceptor<DirectionsRequest.Builder> interceptor) {
        ensureReady(fragmentTag + "#addDirectionsRequestInterceptor() called before onSuccess().");
        mapsFragment.addDirectionsRequestInterceptor(interceptor);
    }

    /** Send a GoogleMaps to the callback. */
    @Override
    public void getGoogleMap(@NonNull OnMapReadyCallback callback) {
        ensureReady("Call to addPrivateExtensions() before onSuccess().");
        mapsFragment.getGoogleMap(callback);
    }

    // ---------------- Wayfinding:

    /**
     * Update the map to center the building.
     * @param building building to center and wayfind.
     */
    @Override
    public void centerBuilding(@NonNull Building building) {
        // With a null callback the building is selected without notifying anyone.
        this.centerBuilding(building, null);
    }

    /**
     * Update the map to center the building.
     * @param building building to center and wayfind.
     * @param actionsCallback set callback from building selection or null.
     */
    @Override
    public void centerBuilding(@NonNull Building building, @Nullable ActionsCallback actionsCallback) {
        ensureReady(fragmentTag + "#centerBuilding() called before onSuccess().");
        // wayfindingController is created together with mapsFragment, so passing ensureReady also
        // means the controller is non-null.
        wayfindingController.selectBuilding(building, actionsCallback);
    }

    /** Init map with a first building. */
    @Override
    public void enableOneBuildingMode() {
        ensureReady(fragmentTag + "#enableOneBuildingMode() called before onSuccess().");
        wayfindingController.selectFirstBuilding();
    }

    /** Set map with a built building. */
    @Override
    public void enableOneBuildingMode(@NonNull Building building) {
        ensureReady(fragmentTag + "#enableOneBuildingMode(Building) called before onSuccess().");
        wayfindingController.sendBuilding(building);
    }

    /** Set map with a built building from id. */
    @Override
    public void enableOneBuildingMode(@Nullable String buildingId) {
        ensureReady(fragmentTag + "#enableOneBuildingMode(String) called before onSuccess().");
        // The id may be null and is passed through unchecked.
        wayfindingController.selectBuildingById(buildingId);
    }

    /** Disable one building mode and go back to list of buildings. */
    @Override
    public void releaseOneBuildingMode() {
        ensureReady(fragmentTag + "#releaseOneBuildingMode() called before onSuccess().");
        wayfindingController.clearBuildings();
    }

    /** Update the map to select the POI. */
    @Override
    public void selectPoi(@NonNull Poi poi) {
        ensureReady(fragmentTag + "#selectPoi() called before onSuccess().");
        wayfindingController.selectPoi(poi);
    }

    /**
     * Update the map to select the POI.
     * @param poi to select.
     * @param actionsCallback set callback from PoI selection or null.
     */
    @Override
    public void selectPoi(@NonNull Poi poi, @Nullable ActionsCallback actionsCallback) {
        ensureReady(fragmentTag + "#selectPoi() called before onSuccess().");
        wayfindingController.selectPoiWithCallback(poi, actionsCallback);
    }

    /**
     * Show a route to the provided POI.
     * @param poi PoI to navigate to.
     */
    @Override
    public void findRouteToPoi(@NonNull Poi poi) {
        ensureReady(fragmentTag + "#findRouteToPoi(Poi) called before onSuccess().");
        wayfindingController.selectPoiRoute(poi);
    }

    /**
     * Calculates the route to the given location and shows it on the screen.
     *
     * @param floor current floor.
     * @param latitude location latitude coordinate.
     * @param longitude location longitude coordinate.
     */
    @Override
    public void findRouteToLocation(@NonNull Floor floor, double latitude, double longitude) {
        // Uses the floor's own building and floor identifiers. The overload below does the
        // readiness check.
        this.findRouteToLocation(floor.getBuildingIdentifier(), floor.getIdentifier(), latitude, longitude);
    }

    /**
     * @param buildingId identifier of the destination building.
     * @param floorId identifier of the destination floor.
     * @param latitude destination latitude.
     * @param longitude destination longitude.
     */
    @Override
    public void findRouteToLocation(String buildingId, String floorId, double latitude, double longitude) {
        ensureReady(fragmentTag + "#findRouteToLocation(Poi) called before onSuccess().");
        // Coordinates are passed as given, with no range check here.
        wayfindingController.selectLocation(buildingId, floorId, latitude, longitude);
    }

    /** Stop navigation if active. */
    @Override
    public void stopNavigation() {
        ensureReady(fragmentTag + "#stopNavigation() called before onSuccess().");
        wayfindingController.resetRoute();

    }

    /** Send a GeofencesList to the MapView. Each geofence is coloured with the corresponding value for each group.*/
    @Override
    public void changeGeofencesColor(Map<Integer, List<Geofence>> geofences) {
        ensureReady(fragmentTag + "#changeGeofencesColor() called before onSuccess().");
        // Each map key names a group. Every geofence in that key's list is drawn with the colour
        // for that group.
        wayfindingController.drawGeofences(geofences);
    }

    // ---------------- User location:

    /** Start a positioning request and user's location. */
    @Override
    public void startPositioning() {
        ensureReady(fragmentTag + "#startPositioning() called before onSuccess().");
        // Selects the first building and then starts positioning in it.
        wayfindingController.selectFirstBuildingAndPositioning();
    }

    /** Start a positioning request in provided building and center. */
    @Override
    public void startPositioning(@NonNull Building building) {
        ensureReady(fragmentTag + "#startPositioning(Building) called before onSuccess().");
        wayfindingController.startPositioningInBuilding(building);
    }

    /** Start a positioning request in provided building and center. */
    @Override
    public void startPositioning(@Nullable String buildingId) {
        ensureReady(fragmentTag + "#startPositioning(String) called before onSuccess().");
        // The id may be null and is passed through unchecked.
        wayfindingController.updateBuildingById(buildingId);
    }

    /** Stop positioning request and remove user location. */
    @Override
    public void stopPositioning() {
        ensureReady(fragmentTag + "#stopPositioning() called before onSuccess().");
        wayfindingController.stopPositioning();
    }

    // ---------------- Floor selection:

    /**
     * Select a given Floor.
     * @param floor to select floorIdentifier and buildingIdentifier.
     */
    @Override
    public void selectFloor(@NonNull Floor floor) {
        ensureReady(fragmentTag + "#selectFloor() called before onSuccess().");
        wayfindingController.selectFloorById(floor);
    }

    // ---------------- Layout configuration:

    /** Define positioning fab visibility. */
    @Override
    public void setPositioningFabVisible(boolean visible) {
        ensureReady(fragmentTag + "#setPositioningFabVisible(boolean) called before onSuccess().");
        // overlayController is built alongside mapsFragment, so after ensureReady it is non-null
        // too.
        overlayController.setPositioningFabVisible(visible);
    }

    /** Define "get me to POI" fab visibility. */
    @Override
    public void setGetMeToPoiFabVisible(boolean visible) {
        ensureReady(fragmentTag + "#setGetMeToPoiFabVisible(boolean) called before onSuccess().");
        overlayController.setGetMeToPoiFabVisible(visible);
    }

    /** Define floor selection bar visibility. */
    @Override
    public void setFloorsListVisible(boolean visible) {
        ensureReady(fragmentTag + "#setFloorsListVisible(boolean) called before onSuccess().");
        overlayController.setFloorsListVisible(visible);
    }

    /** Define info view visibility. */
    @Override
    public void setInfoViewVisible(boolean visible) {
        ensureReady(fragmentTag + "#setInfoViewVisible(boolean) called before onSuccess().");
        overlayController.setInfoViewVisible(visible);
    }

    // ---------------- Control interface:

    /** After setting listeners, update the resolvers. */
    @Override
    public void onListenerChanged() {
        // The base class is updated first. Before the fragment exists, only that base state
        // changes, so this method never throws before onSuccess.
        super.onListenerChanged();
        if (mapsFragment != null) {
            // The fragment re-reads the listeners from this library, so they take effect on an
            // already loaded map.
            mapsFragment.updateLibraryListeners(this);
        }
    }
    // --------------------------------------------------------------------------------------------
    // C: 'Private' methods with some Maps specific expectation.
    // #END ---------------------------------------------------------------------------------------

    // #START -------------------------------------------------------------------------------------
    // D: Inject Data to the 'container' if the Zaltaren Map is a dynamic fragment.
    // --------------------------------------------------------------------------------------------

    /**
     * Inject data to the fragment, if application started as dynamic.
     * @param view A View that can be added or removed.
     * @param index Position at which to add the child.
     * @param params Layout parameters for the child.
     */
    @Override
    public void addView(View view, int index, ViewGroup.LayoutParams params) {
        mapsFragment.addView(view, index, params);
    }

    /**
     * Inject data to the fragment, if application started as dynamic.
     * @param view A View that can be added or removed.
     * @param index Position at which to add the child.
     */
    @Override
    public void addView(View view, int index) {
        ensureReady(fragmentTag + "#addView() called before onSuccess().");
        mapsFragment.addView(view, index);
    }

    /**
     * Inject data to the fragment, if application started as dynamic.
     * @param view A View that can be added or removed.
     */
    @Override
    public void addView(View view) {
        ensureReady(fragmentTag + "#addView() called before onSuccess().");
        mapsFragment.addView(view);
    }

    /**
     * Inject data to the fragment, if application started as dynamic.
     * @param child A View that can be added or removed.
     * @param params Layout parameters for the child.
     */
    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        mapsFragment.addView(child, params);
    }

    /** Add a child view with the given width and height to the fragment. */
    @Override
    public void addView(View child, int width, int height) {
        mapsFragment.addView(child, width, height);
    }

    /** Remove data from fragment. */
    @Override
    public void removeView(View view) {
        ensureReady(fragmentTag + "#removeView(boolean) called before onSuccess().");
        mapsFragment.removeView(view);
    }

    /** Remove data from fragment. */
    @Override
    public void removeViewAt(int index) {
        ensureReady(fragmentTag + "#removeViewAt(boolean) called before onSuccess().");
        mapsFragment.removeViewAt(index);
    }

    /**
     * Add an external source of locations.
     * @param externalLocation ExternalLocation to add.
     */
    @Override
    public void addExternalLocation(@NonNull ExternalLocation externalLocation) {
        // Goes to the process-wide tracker, not to the fragment, so it needs no onSuccess.
        LocationTracker.getInstance().addExternalLocation(externalLocation);
    }
    // --------------------------------------------------------------------------------------------
    // D: Inject Data to the 'container' if the Zaltaren Map is a dynamic fragment.
    // #END ---------------------------------------------------------------------------------------
}
