/*
 * Hosts an indoor map screen: it creates a Google map, attaches child view fragments to their
 * presenters, and turns presenter requests (draw a route, move the camera, show a floor or the
 * user) into GoogleMap calls. onViewCreated builds the presenters in a fixed order and cross-links
 * them. onMapReady stores the map, installs the cluster and camera listeners, then runs the queued
 * map callback and the action bindings. Drawing for each building goes through a
 * BuildingMapController cached by building id and created on first use. The camera-move reason,
 * the last centered target and bearing, and MapState are shared across callbacks, and onDestroy
 * releases them and sets them to null.
 */
package es.zaltaren.wayfinding;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.maps.android.clustering.Cluster;
import com.squareup.picasso.Picasso;

import es.zaltaren.components.ui.dialog.LicenseExpiredDialog;
import es.zaltaren.maps.internal.ActiveSessionHolder;
import es.zaltaren.maps.internal.AppPreferences;
import es.zaltaren.maps.internal.AppTheme;
import es.zaltaren.maps.internal.ActionsManager;
import es.zaltaren.maps.internal.ActiveBuildingManager;
import es.zaltaren.maps.internal.BitmapCache;
import es.zaltaren.maps.internal.BuildingMapController;
import es.zaltaren.maps.internal.BuildingMapPresenter;
import es.zaltaren.maps.internal.BuildingRepository;
import es.zaltaren.maps.internal.BuildingState;
import es.zaltaren.maps.internal.BuildingsActionsInterface;
import es.zaltaren.maps.internal.Callback;
import es.zaltaren.maps.internal.CalibrationStateChangeListener;
import es.zaltaren.maps.internal.CalibrationViewComponent;
import es.zaltaren.maps.internal.CameraController;
import es.zaltaren.maps.internal.CountdownDoneListener;
import es.zaltaren.maps.internal.DeepLinkHandler;
import es.zaltaren.maps.internal.DeepLinkParser;
import es.zaltaren.maps.internal.DefaultMapListener;
import es.zaltaren.maps.internal.DisplayListener;
import es.zaltaren.maps.internal.DoneListener;
import es.zaltaren.maps.internal.EmptyMapCallback;
import es.zaltaren.maps.internal.EventTracker;
import es.zaltaren.maps.internal.FeatureFlags;
import es.zaltaren.maps.internal.ForegroundTracker;
import es.zaltaren.maps.internal.GeofenceLocator;
import es.zaltaren.maps.internal.GeofenceManager;
import es.zaltaren.maps.internal.GoogleMarkerManager;
import es.zaltaren.maps.internal.GoogleMapView;
import es.zaltaren.maps.internal.GroundOverlayController;
import es.zaltaren.maps.internal.GroundTruthConnector;
import es.zaltaren.maps.internal.GroundTruthMarker;
import es.zaltaren.maps.internal.GroundTruthPresenter;
import es.zaltaren.maps.internal.GroundTruthSender;
import es.zaltaren.maps.internal.InfoViewActionsInterface;
import es.zaltaren.maps.internal.LegacyMapStub;
import es.zaltaren.maps.internal.LevelDisplay;
import es.zaltaren.maps.internal.LevelPickerListener;
import es.zaltaren.maps.internal.LevelPickerPresenter;
import es.zaltaren.maps.internal.Level;
import es.zaltaren.maps.internal.LibraryClusterManager;
import es.zaltaren.maps.internal.ListenerRegistration;
import es.zaltaren.maps.internal.LocationPermissionHelper;
import es.zaltaren.maps.internal.LocationTracker;
import es.zaltaren.maps.internal.LogoutHandler;
import es.zaltaren.maps.internal.MapDisplayListener;
import es.zaltaren.maps.internal.MapFeatureFlags;
import es.zaltaren.maps.internal.MapLongClickListener;
import es.zaltaren.maps.internal.MarkerClusterItem;
import es.zaltaren.maps.internal.MapPresenter;
import es.zaltaren.maps.internal.MapPresenterView;
import es.zaltaren.maps.internal.MapRestarter;
import es.zaltaren.maps.internal.MapSearchView;
import es.zaltaren.maps.internal.MapState;
import es.zaltaren.maps.internal.MapUtils;
import es.zaltaren.maps.internal.MapViewActions;
import es.zaltaren.maps.internal.MapViewListener;
import es.zaltaren.maps.internal.MapViewPresenter;
import es.zaltaren.maps.internal.MarkerBitmaps;
import es.zaltaren.maps.internal.NavigationController;
import es.zaltaren.maps.internal.NavigationDrawerHelper;
import es.zaltaren.maps.internal.NavigationPresenter;
import es.zaltaren.maps.internal.NavigationRouteState;
import es.zaltaren.maps.internal.NoOpFragmentListener;
import es.zaltaren.maps.internal.Session;
import es.zaltaren.maps.internal.PositioningButtonCallback;
import es.zaltaren.maps.internal.PositioningListener;
import es.zaltaren.maps.internal.PositioningPresenter;
import es.zaltaren.maps.internal.RealTimePresenter;
import es.zaltaren.maps.internal.RealtimeSource;
import es.zaltaren.maps.internal.RequestInterceptors;
import es.zaltaren.maps.internal.ResultFilter;
import es.zaltaren.maps.internal.RouteActionsInterface;
import es.zaltaren.maps.internal.SearchViewComponent;
import es.zaltaren.maps.internal.SessionFactory;
import es.zaltaren.maps.internal.SimulatorControlsUtils;
import es.zaltaren.maps.internal.ThemeManager;
import es.zaltaren.maps.internal.TileProviderSet;
import es.zaltaren.maps.internal.UserLocationMarker;
import es.zaltaren.maps.internal.Validatable;
import es.zaltaren.maps.internal.ViewUtils;
import es.zaltaren.maps.internal.VersionUtils;
import es.zaltaren.maps.internal.WayfindingEventDispatcher;
import es.zaltaren.maps.internal.WifiController;
import es.zaltaren.maps.internal.Refreshable;
import es.zaltaren.maps.internal.GetMeThereView;
import es.zaltaren.maps.library.R;
import es.zaltaren.maps.library.R2;
import es.zaltaren.maps.library.domain.interceptor.Interceptor;
import es.zaltaren.maps.library.ui.activity.SocialDistancingWarningActivity;
import es.zaltaren.maps.library.ui.calibration.EmptyCalibrationViewFragment;
import es.zaltaren.maps.library.ui.debug.ProtobufSimulatorControls;
import es.zaltaren.maps.library.ui.fragments.EventViewFragment;
import es.zaltaren.maps.library.ui.fragments.GeofenceViewFragment;
import es.zaltaren.maps.library.ui.fragments.InfoViewFragment;
import es.zaltaren.maps.library.ui.fragments.LevelViewFragment;
import es.zaltaren.maps.library.ui.fragments.POIFragment;
import es.zaltaren.maps.library.ui.fragments.PositioningViewFragment;
import es.zaltaren.maps.library.ui.fragments.RouteViewFragment;
import es.zaltaren.maps.library.ui.fragments.SearchViewFragment;
import es.zaltaren.maps.library.ui.search.EmptySearchViewFragment;
import es.zaltaren.maps.library.ui.view.GoogleMapTouchWrapper;
import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.directions.DirectionsRequest;
import es.zaltaren.sdk.location.LocationRequest;
import es.zaltaren.sdk.location.internal.utils.ArCoreInstaller;
import es.zaltaren.sdk.model.cartography.Geofence;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.navigation.NavigationRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Main class of the component.
 */

public class MapsFragment extends MapsFragmentBase implements
        OnMapReadyCallback,
        PositioningListener,
        MapViewActions,
        InfoViewFragment.ActiveBuildingChangeListener,
        LevelViewFragment.LevelPickerListener,
        PositioningViewFragment.PositioningButtonListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleMap.OnMapClickListener,
        CalibrationStateChangeListener,
        GoogleMap.OnMarkerClickListener,
        MapDisplayListener,
        GoogleMap.OnMapLongClickListener,
        GoogleMap.OnCameraMoveStartedListener,
        ActiveBuildingManager.ActiveBuildingListener,
        ThemeManager.ThemeListener,
        ZaltarenMapsListener {

    private final static String TAG = MapsFragment.class.getSimpleName();

    /**
     * Set by setLibrary, which has to run before onViewCreated: initializeGoogleMap reads
     * librarySettings there, and onMapReady ends with library.notifySuccess, so both dereference
     * what setLibrary stored.
     */
    private ZaltarenMapsLibrary library;
    private LibrarySettings librarySettings;
    /**
     * Starts as a default instance and is replaced by setLibraryPrivateExtensions; onDestroy sets
     * it to null.
     */
    private PrivateExtensions libraryPrivateExtensions = new PrivateExtensions();

    /**
     * Ordered chain for the back key: onBackPressed asks each entry in turn and stops at the first
     * that consumes the press. addOnBackPressedListener inserts at index 0, so listeners added
     * later are asked before the defaults registered in setupBackPressedListeners.
     */
    private List<Validatable> backPressedListeners = new ArrayList<Validatable>();

    /**
     * Tilt values in degrees: CAMERA_TILT is used while a route session is active (and, in some
     * paths, busy), CAMERA_TILT_DEFAULT otherwise.
     */
    private static final int CAMERA_TILT_DEFAULT = 2;
    private static final int CAMERA_TILT = 40;
    /**
     * Lower bound for zoom when centering: Math.max keeps a deeper current zoom, so a camera at 19
     * stays at 19 and one at 15 goes to 18.
     */
    private static final int CAMERA_CENTER_ZOOM = 18;
    private static final int INIT_PERMISSIONS_REQUEST_CODE = 981;
    private static final int REQUEST_LOGIN_FALLBACK = 1002;
    /**
     * In degrees. showUserMarker skips re-animating when the target is unchanged and the bearing
     * moved less than this; for example 90 to 97 is skipped and 90 to 105 animates.
     */
    private static final int MIN_CHANGE_IN_BEARING_TO_ANIMATE_CAMERA = 10;
    /**
     * Duration passed to cameraManager when following the user's location.
     */
    private static final int UPDATE_LOCATION_ANIMATION_TIME = 600; // in milliseconds

    /**
     * Extras given to logout from the license-expired dialog; logout hands a non-empty extra to
     * MapRestarter.restartWithExtra instead of recreating plainly.
     */
    public final static String OPEN_UPGRADE_EMAIL = "open_upgrade_email";
    public final static String OPEN_HELP_EMAIL = "open_help_email";
    private GoogleApiAvailability googleApiAvailability;

    /**
     * Null until onMapReady and again after onDestroy. Some methods guard against null; others are
     * reached only once the map exists.
     */
    private GoogleMap mMap;
    private LibraryClusterManager clusterManager;
    /**
     * Holds at most one callback registered through getGoogleMap before the map was ready. A later
     * registration replaces an earlier one, and onMapReady invokes it.
     */
    private OnMapReadyCallback mMapCallback;
    /**
     * Tile providers used by changeMapView when the provider type is 1; onDestroy sets it to null.
     */
    private TileProviderSet mapProvider = TileProviderSet.createDefault();
    /**
     * The custom tile overlay currently on the map. changeMapView removes it before every switch,
     * and onDestroy removes it.
     */
    private TileOverlay mTileOverlay;

    private MapViewPresenter mapViewPresenter;
    /**
     * Indeterminate spinner that cannot be cancelled. It is shown by loading() and dismissed by
     * finishLoading and by the license-expired flow.
     */
    private ProgressDialog progressDialog;
    /**
     * A single reused Toast: error() and buildingCalibrating change its text and show it again
     * rather than creating new toasts. onStop cancels it.
     */
    private Toast messages;

    /**
     * Filled by prepareTheme through Picasso when the theme provides a logo URL.
     */
    @BindView(R2.id.image_bottom_right_logo)
    public ImageView bottomRightLogo;


    private InfoViewFragment infoViewFragment;
    private LevelViewFragment levelViewFragment;
    private PositioningViewFragment positioningViewFragment;
    private NavigationDrawerHelper drawerToggleHelper;
    private SearchViewComponent searchViewFragment;
    private MapSearchView settingsViewFragment;
    private POIFragment POIViewFragment;

    private MapViewListener settingsPresenter;
    private MapPresenterView searchPresenter;
    private MapPresenter poiPresenter;
    private PositioningPresenter positioningPresenter;
    private RouteViewFragment routeViewFragment;

    private NavigationPresenter routePresenter;
    private BuildingMapPresenter infoViewPresenter;
    private EventViewFragment eventView;
    private EventTracker eventPresenter;

    private CalibrationViewComponent calibrationViewFragment;
    private GoogleMapView calibrationPresenter;

    private RealTimePresenter realtimePresenter;
    private GoogleMarkerManager realtimeMap;
    private MapLongClickListener debugMapLongClickListener;

    /**
     * Cache of per-building drawing controllers keyed by building id.
     * googleMapBuildingDisplayFromBuildingID fills it lazily; removeElementsFromMap and onDestroy
     * empty it. Methods that use findGoogleMapBuildingDisplayFromBuildingID do nothing for
     * buildings not yet cached.
     */
    private final Hashtable<Integer, BuildingMapController> gMapBuildings = new Hashtable<>();

    private Context context;

    /**
     * Marker bitmaps shared by the user marker and by every BuildingMapController created after
     * onViewCreated; onDestroy recycles them.
     */
    private MarkerBitmaps personPosition;
    private UserLocationMarker usermarker;
    private Marker navigationMarker;

    /**
     * Last reason reported by onCameraMoveStarted. The camera-move listener clears the busy flag
     * only for gesture moves, and the idle listener forwards this value to
     * mapViewPresenter.onCameraMoved.
     */
    private int reasonWhyCameraMoved;
    private LevelPickerPresenter levelPresenter;
    /**
     * The MapState singleton holding the current route session, the selected floor id and the busy
     * flag, read by the camera and marker methods.
     */
    private MapState applicationState = MapState.getInstance();

    /**
     * Wraps camera animations. It receives the map in onMapReady, so animations requested earlier
     * go to a controller without a map.
     */
    private CameraController cameraManager = new CameraController();
    /**
     * Target and bearing of the last centering in showUserMarker, used to drop repeated animations
     * for an unchanged position.
     */
    private LatLng lastCameraLatLng;
    private float lastCameraBearing;

    /**
     * Pairs the Wi-Fi controller with the app's foreground tracker. It is registered in
     * setupWifiStatus and unregistered in onDestroy.
     */
    private ListenerRegistration wifiController;
    private WifiController wifiHardware;
    private GroundTruthConnector groundTruthBinder;

    /**
     * Handles deep links: onStartOrLogin passes it the launch intent on every start, and
     * reloadBuilding cancels whatever it has pending.
     */
    private DeepLinkHandler showPoiAction;
    private FragmentActivity mThisActivity;
    private WayfindingEventDispatcher mUserInteractionsDelegate;
    private BuildingsDelegate mBuildingsDelegate;

    /**
     * The same instance goes to the route and positioning presenters, so interceptors added
     * through the public add methods land in the object those presenters hold. onDestroy clears
     * it.
     */
    private RequestInterceptors interceptorsManager = new RequestInterceptors();
    /**
     * Set when private extensions arrive before the view exists. It is run near the end of
     * onViewCreated and set back to null once the extensions are applied.
     */
    @Nullable
    private OnActivityCreatedCallback onActivityCreatedCallback;
    private AppPreferences prefs;
    /**
     * The most recent license-expired dialog. It is checked so that a second one is not shown, and
     * loading() checks it so the spinner is not shown over it.
     */
    private Dialog licenseExpiredDialog = null;
    /**
     * Callback registered with ActiveSessionHolder; created only when FeatureFlags is enabled.
     */
    private Refreshable licenseExpired = null;
    /**
     * Set when the social-distancing warning activity is launched. The next loading() call
     * consumes it and skips the spinner once.
     */
    private boolean wasSocialDistancingActivityLaunched = false;
    /**
     * Binds each action interface to the presenter that implements it. Binding runs in
     * onViewCreated, again in onMapReady and on every active-building change, so later bindings
     * carry the current map and building.
     */
    private ActionsManager actionsManager = new ActionsManager();
    /**
     * One-shot callback stored by showSearchResult. The next onRefresh passes it to the presenter
     * and then clears it.
     */
    private DoneListener buildingsSubscribersCallback;


    /**
     * Configured from preferences in every onResume.
     */
    @BindView(R2.id.protobufSimulatorControls)
    public ProtobufSimulatorControls protobufSimulatorControls;

    public MapsFragment() {
    }

    /**
     * Returns the launch intent of the host app's own package; getLaunchIntentForPackage returns
     * null when that package has no launcher activity.
     */
    public static Intent createIntent(@NonNull Context context) {
        return context
                .getPackageManager()
                .getLaunchIntentForPackage(
                        context.getPackageName()
                );
    }

    /**
     * Needs mThisActivity, so it runs only after onViewCreated has stored the activity. It
     * registers immediately.
     */
    private void setupWifiStatus() {
        wifiHardware = WifiController.create(mThisActivity);
        wifiController = new ListenerRegistration(
                wifiHardware,
                ForegroundTracker.getInstance(mThisActivity.getApplication())
        );
        wifiController.register();
    }

    /**
     * On Android Pie this overwrites the calibration preferences to BLE only each time the view is
     * created, whatever the user chose before.
     */
    private void disableWifiInCalibAndroidP() {
        if (VersionUtils.isAndroidPie()) {
            prefs.setCalibUseWifi(false);
            prefs.setCalibUseBle(true);
        }
    }

    /**
     * Cross-links presenters that the setup methods created, so it must run after all of them.
     * Every field read here is assigned in setupInfoViewFragment through setupGeofenceView.
     */
    private void configureDependencies() {
        mapViewPresenter.setPositioningController(positioningViewFragment);
        mapViewPresenter.addListener(routePresenter);
        mapViewPresenter.addViewListener(routePresenter);
        mapViewPresenter.addViewListener(levelPresenter);
        mapViewPresenter.addViewListener(positioningPresenter);
        mapViewPresenter.addListener(positioningPresenter);
        mapViewPresenter.addListener(mUserInteractionsDelegate);
        // Among others, this fragment itself is registered as a positioning receiver, which is how
        // the social-distancing service starts and stops.
        configurePositioningDependencies();
        configurePOIDependencies();
        configureRouteSubscribers();
        eventPresenter.setMapPresenter(mapViewPresenter);
        mapViewPresenter.addListener(infoViewPresenter);
        mapViewPresenter.addViewListener(infoViewPresenter);

        eventPresenter.setRoutePresenter(routePresenter);
        eventPresenter.setPositioningPresenter(positioningPresenter);
        geofencePresenter.setPositioningPresenter(positioningPresenter);
        levelViewFragment.getPresenter().setPoiPresenter(poiPresenter);

        infoViewPresenter.setMapPresenter(mapViewPresenter);
        infoViewPresenter.setPoiPresenter(poiPresenter);
        infoViewPresenter.setLevelPresenter(levelPresenter);

    }

    /**
     * Fixed priority for back presses: search first, then calibration, events, geofences, route,
     * POI, the map presenter and the info view last. calibrationPresenter here is whatever
     * setupDefaultModules assigned.
     */
    private void setupBackPressedListeners() {
        backPressedListeners.add(searchPresenter);
        backPressedListeners.add(calibrationPresenter);
        backPressedListeners.add(eventPresenter);
        backPressedListeners.add(geofencePresenter);
        backPressedListeners.add(routePresenter);
        backPressedListeners.add(poiPresenter);
        backPressedListeners.add(mapViewPresenter);
        backPressedListeners.add(infoViewPresenter);

    }

    /**
     * Runs on every onStart and again after a successful login. It refreshes the drawer label and
     * requests permissions first, then stops if no saved session exists. Otherwise it loads the
     * session, tells the presenter the map started and handles the launch intent. logged is
     * normally true here, because a null session already returned above.
     */
    private void onStartOrLogin() {
        getSavedUserDataIfExists();
        checkPermissions();

        if (goToLoginIfNotLogged()) return;
        boolean logged = loadUserData();
        mapViewPresenter.notifyMapStarted();
        showPoiAction.handleIntent(mThisActivity.getIntent(), logged);
    }

    /**
     * Returns true whenever no saved session exists, even when startLoginActivity does nothing
     * because credentials are configured, so onStartOrLogin stops in both cases.
     */
    private boolean goToLoginIfNotLogged() {
        if (getSavedUser() == null) {
            startLoginActivity();
            return true;
        }
        return false;
    }

    /**
     * Only with FeatureFlags enabled. The registered callback hops to the UI thread, dismisses the
     * spinner and shows the dialog unless one is already showing. Each dialog choice dismisses it
     * and logs out: cancel with an empty extra (plain recreate), upgrade with OPEN_UPGRADE_EMAIL,
     * help with OPEN_HELP_EMAIL.
     */
    private void prepareLicenseExpiredDialog() {
        if (!FeatureFlags.isEnabled()) {
            return;
        }
        licenseExpired = () -> mThisActivity.runOnUiThread(() -> {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Read once into a local so that the null check and the isShowing call use the same
            // dialog.
            final Dialog dialog = licenseExpiredDialog;
            if (dialog != null && dialog.isShowing()) {
                return;
            }

            LicenseExpiredDialog.LicenseExpiredCallback callback = new LicenseExpiredDialog.LicenseExpiredCallback() {
                @Override
                public void onCancel() {
                    if (licenseExpiredDialog != null) {
                        licenseExpiredDialog.dismiss();
                    }
                    logout("");
                }

                @Override
                public void onUpgrade() {
                    if (licenseExpiredDialog != null) {
                        licenseExpiredDialog.dismiss();
                    }
                    logout(OPEN_UPGRADE_EMAIL);
                }

                @Override
                public void onOpenEmail() {
                    if (licenseExpiredDialog != null) {
                        licenseExpiredDialog.dismiss();
                    }
                    logout(OPEN_HELP_EMAIL);
                }
            };

            licenseExpiredDialog = LicenseExpiredDialog.create(mThisActivity, callback);
            licenseExpiredDialog.show();

        });

        // Registers the callback so it can be triggered from outside; onDestroy sets the holder
        // back to null.
        ActiveSessionHolder.setSession(licenseExpired);
    }

    /**
     * Pushes the saved session to the map presenter and tells search that a session exists.
     * Without one, it starts login and reports false.
     */
    private boolean loadUserData() {
        Session model = getSavedUser();
        if (model != null) {
            mapViewPresenter.onBuildingReady(model);
            searchPresenter.onSessionChanged(true);
            return true;
        } else {
            startLoginActivity();
            return false;
        }
    }

    /**
     * Logs out through the repository, then restarts: an empty extra recreates the activity, and
     * any other extra is passed along with the restart.
     */
    private void logout(String extra) {
        new LogoutHandler(BuildingRepository.getInstance())
                .logout(context);

        if (extra.isEmpty()) {
            MapRestarter.recreate(mThisActivity);
        } else {
            MapRestarter.restartWithExtra(mThisActivity, extra);
        }
    }

    /**
     * Tilt becomes 40 only while a route session exists and the state is busy, otherwise 2. The
     * builder copies the current position, so target, zoom and bearing are kept. It is a no-op
     * before the map is ready.
     */
    private void updateCameraTilt() {
        if (mMap == null) {
            return;
        }
        float tilt =
                applicationState.hasCurrentSession() && applicationState.isBusy() ?
                        CAMERA_TILT :
                        CAMERA_TILT_DEFAULT;
        CameraPosition cp = mMap.getCameraPosition();
        CameraPosition newCp = new CameraPosition.Builder(cp).tilt(tilt).build();
        cameraManager.animateCamera(CameraUpdateFactory.newCameraPosition(newCp));
    }

    /**
     * Returns null before the map is ready. Otherwise it returns zoom and center under keys read
     * from string resources, which onPause hands to mapViewPresenter.saveState.
     */
    private Bundle getMapProperties() {
        if (mMap == null) {
            return null;
        }
        Bundle mapProperties = new Bundle();
        mapProperties.putFloat(getString(R.string.zaltaren_zoom), mMap.getCameraPosition().zoom);
        mapProperties.putParcelable(getString(R.string.zaltaren_center), mMap.getCameraPosition().target);
        return mapProperties;
    }

    /**
     * The helpers below each apply one visibility transition to a list of buildings. For every
     * building they get or create its cached controller and then call the marker, floor-image or
     * reset operations that transition needs. showRelevantInfo decides which buildings go to which
     * helper.
     */
    private void showVisibleLowZoomFromVisibleLowZoom(
            List<Level> buildings
    ) {
        for (Level building : buildings) {
            BuildingMapController display = googleMapBuildingDisplayFromBuildingID(building);
            display.showUserMarker(building.center, clusterManager);

        }
    }

    private void showVisibleLowZoomFromInvisible(
            List<Level> buildings
    ) {
        for (Level building : buildings) {
            BuildingMapController display = googleMapBuildingDisplayFromBuildingID(building);
            display.showUserMarker(building.center, clusterManager);

        }
    }

    /**
     * Loading the floor image needs the map, cluster manager and camera controller; setMapState
     * runs first so the controller draws the building's current state.
     */
    private void showVisibleBigZoomFromInvisible(
            List<Level> buildings
    ) {
        for (Level building : buildings) {
            BuildingMapController display = googleMapBuildingDisplayFromBuildingID(building);
            display.setMapState(building);
            display.loadFloorImage(mMap, clusterManager, cameraManager);
        }
    }

    private void hideInvisibleFromVisibleBigZoom(
            List<Level> buildings
    ) {
        for (Level building : buildings) {
            BuildingMapController display = googleMapBuildingDisplayFromBuildingID(building);
            display.resetFloor(true);

        }
    }

    private void hideInvisibleFromVisibleLowZoom(
            List<Level> buildings
    ) {
        for (Level building : buildings) {
            BuildingMapController display = googleMapBuildingDisplayFromBuildingID(building);
            display.hideActiveMarker();
        }
    }

    /**
     * Going from big to low zoom resets the floor drawing (resetFloor(true)) before putting the
     * marker back at the building center.
     */
    private void showVisibleLowZoomFromVisibleBigZoom(
            List<Level> buildings
    ) {
        for (Level building : buildings) {
            BuildingMapController display = googleMapBuildingDisplayFromBuildingID(building);
            display.resetFloor(true);
            display.showUserMarker(building.center, clusterManager);

        }
    }

    /**
     * The reverse of the previous helper: the state is updated, the center marker hidden and the
     * floor image loaded.
     */
    private void showVisibleBigZoomFromVisibleLowZoom(
            List<Level> buildings
    ) {
        for (Level building : buildings) {
            BuildingMapController display = googleMapBuildingDisplayFromBuildingID(building);
            display.setMapState(building);
            display.hideActiveMarker();
            display.loadFloorImage(mMap, clusterManager, cameraManager);
        }
    }

    /**
     * Runs over every result, not an index subset. It hides the center marker only for buildings
     * whose previous zoom state was HIGHT and that were already inside.
     */
    private void hideBuildingCenterInBigZoom(
            List<Level> visible
    ) {

        for (Level building : visible) {
            if (building.previousZoomState.equals(Level.VisibilityLevel.HIGHT) && building.wasInside) {
                BuildingMapController display = googleMapBuildingDisplayFromBuildingID(building);
                display.hideActiveMarker();
            }
        }
    }

    /**
     * Lookup only: it returns null for unknown ids and never creates a controller, so callers
     * treat absence as a no-op.
     */
    @Nullable
    private BuildingMapController findGoogleMapBuildingDisplayFromBuildingID(final int buildingId) {
        return gMapBuildings.get(buildingId);
    }

    /**
     * Get-or-create. A new controller captures the current mMap, clusterManager, personPosition
     * and settings, and reports floor images to the buildings delegate. After
     * removeElementsFromMap empties the cache, the next call builds a fresh controller.
     */
    private BuildingMapController googleMapBuildingDisplayFromBuildingID(Level building) {
        BuildingMapController display = findGoogleMapBuildingDisplayFromBuildingID(building.buildingId);
        if (display == null) {
            display = new BuildingMapController(building, context, personPosition, new GroundOverlayController(super.executioner, mMap), librarySettings.isDrawGeofences(), librarySettings, clusterManager);
            display.setFloorImagesListener(mBuildingsDelegate);
            gMapBuildings.put(building.buildingId, display);
        }

        return display;

    }

    /**
     * Null gives the login label with an empty value; any other string gives the welcome label
     * with that string as its value.
     */
    private void changeTextIfUserLogged(String user) {
        if (user == null) {
            settingsViewFragment.showResult(getResources().getString(R.string.zaltaren_login), "");
        } else {
            settingsViewFragment.showResult(getResources().getString(R.string.zaltaren_welcome), user);
        }
    }

    /**
     * A MapView supplied through the settings is added to the target container filling it with no
     * margins. Otherwise a SupportMapFragment is added as a child. Both paths end in
     * getMapAsync(this), which leads to onMapReady. commitAllowingStateLoss lets the commit go
     * through after the state is saved instead of throwing.
     */
    private void initializeGoogleMap() {
        if (librarySettings.hasGoogleMap()) {
            FrameLayout view = super.mRootView.findViewById(R.id.external_map_target);
            MapView map = librarySettings.getGoogleMap();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, 0);
            map.setLayoutParams(params);
            view.addView(map);
            map.getMapAsync(this);
        } else {

            SupportMapFragment mapFragment = SupportMapFragment.newInstance();
            getChildFragmentManager().executePendingTransactions();
            getChildFragmentManager().beginTransaction().add(R.id.external_map_target, mapFragment).commitAllowingStateLoss();
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * The map presenter gets this fragment as its view. The touch wrapper is optional in the
     * layout and is wired only when found.
     */
    private void initializePresenter() {
        mapViewPresenter = new MapViewPresenter(this, mThisActivity);
        GoogleMapTouchWrapper externalMapLayout = super.mRootView.findViewById(R.id.external_map_layout);
        if (externalMapLayout != null) {
            externalMapLayout.setPresenter(mapViewPresenter);
        }
    }

    /**
     * Indeterminate and not cancellable by back or an outside touch, so only code can dismiss it.
     */
    private void initializeProgressDialog() {
        progressDialog = new ProgressDialog(mThisActivity);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.zaltaren_downloading_buildings));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
    }

    /**
     * Sends the four corners of the visible region, the camera target and the zoom to the
     * presenter, together with the pending one-shot callback. Clearing the callback afterwards
     * means only the first refresh after showSearchResult receives it.
     */
    private void onRefresh(CameraPosition cameraPosition) {
        mapViewPresenter.scheduleRouteRendering(getVisibleRegion(mMap.getProjection().getVisibleRegion()), new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude), cameraPosition.zoom, buildingsSubscribersCallback);
        buildingsSubscribersCallback = null;
    }

    /**
     * Keeps the current bearing and tilt; only the target (the building center) and the zoom (the
     * initial zoom from the settings) change.
     */
    private CameraUpdate createBuildingCenterCameraUpdate(Level buildingMapParam) {
        return CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder(mMap.getCameraPosition())
                .target(buildingMapParam.center)
                .zoom(librarySettings.getInitialZoom())
                .build());
    }

    /**
     * The order far-left, far-right, near-right, near-left walks the edge of the visible
     * quadrilateral, so consecutive points are adjacent corners.
     */
    private List<LatLng> getVisibleRegion(VisibleRegion visibleRegion) {
        return Arrays.asList(
                visibleRegion.farLeft,
                visibleRegion.farRight,
                visibleRegion.nearRight,
                visibleRegion.nearLeft);
    }

    /**
     * Gives the settings presenter access to the search, map, POI, positioning and realtime
     * presenters, so realtimePresenter must already exist.
     */
    private void configureSettingsDependencies() {
        settingsPresenter.setSearchPresenter(searchPresenter);
        settingsPresenter.setMapPresenter(mapViewPresenter);
        settingsPresenter.setPoiPresenter(poiPresenter);
        settingsPresenter.setPositioningPresenter(positioningPresenter);
        settingsPresenter.setRealtimePresenter(realtimePresenter);
        libraryPrivateExtensions.getCalibrationModule();
    }

    /**
     * The fragment comes from the layout by id and is hidden at start. Its presenter is registered
     * as a map listener here instead of in configureDependencies.
     */
    private void setupPOIViewFragment() {
        POIViewFragment = (POIFragment) getChildFragmentManager().findFragmentById(R.id.fragment_poi_view);
        poiPresenter = new MapPresenter(POIViewFragment, prefs, new LocationPermissionHelper());
        POIViewFragment.setPresenter(poiPresenter);
        mapViewPresenter.addListener(poiPresenter);
        getChildFragmentManager().executePendingTransactions();
        getChildFragmentManager().beginTransaction().hide(POIViewFragment).commitAllowingStateLoss();
    }

    private void configurePOIDependencies() {
        poiPresenter.setInfoViewPresenter(infoViewPresenter);
        poiPresenter.setMapPresenter(mapViewPresenter);
        poiPresenter.setRoutePresenter(routePresenter);
        poiPresenter.setPositioningPresenter(positioningPresenter);
        poiPresenter.setLevelPresenter(levelViewFragment.getPresenter());
        poiPresenter.setUserInteractionsDelegate(mUserInteractionsDelegate);
    }

    /**
     * The route presenter receives the interceptor collection before it is attached to its
     * fragment; the fragment is hidden until something shows it.
     */
    private void setupRouteFragment() {
        routeViewFragment = (RouteViewFragment) getChildFragmentManager().findFragmentById(R.id.fragment_route_view);
        routePresenter = new NavigationPresenter(routeViewFragment, NavigationController.getInstance(), LocationTracker.getInstance(), this, prefs, librarySettings);
        routePresenter.onRouteEvent(interceptorsManager);
        routeViewFragment.setPresenter(routePresenter);
        getChildFragmentManager().executePendingTransactions();
        getChildFragmentManager().beginTransaction().hide(routeViewFragment).commitAllowingStateLoss();
        routeViewFragment.setLibrarySettings(librarySettings);
    }

    /**
     * Added dynamically into the event container and shown; setupGeofenceView adds its fragment
     * into the same container.
     */
    private void setupEventView() {
        eventView = new EventViewFragment();

        getChildFragmentManager().executePendingTransactions();
        getChildFragmentManager().beginTransaction().add(R.id.fragment_event_target, eventView).show(eventView).commitAllowingStateLoss();
        eventPresenter = new EventTracker(eventView, prefs);
        eventView.setPresenter(eventPresenter);
    }

    private GeofenceViewFragment geofenceView;
    private GeofenceManager geofencePresenter;

    private void setupGeofenceView() {
        geofenceView = new GeofenceViewFragment();

        getChildFragmentManager().executePendingTransactions();
        getChildFragmentManager().beginTransaction().add(R.id.fragment_event_target, geofenceView).show(geofenceView).commitAllowingStateLoss();
        geofencePresenter = new GeofenceManager(geofenceView, prefs);
        geofenceView.setPresenter(geofencePresenter);
    }


    /**
     * Installs the no-op settings view, the empty callback and the empty calibration module, and
     * builds search. It runs after configureDependencies because setupSearchViewFragment reads
     * levelViewFragment and positioningPresenter.
     */
    private void setupDefaultModules() {
        settingsViewFragment = new NoOpFragmentListener(mThisActivity);
        settingsPresenter = new EmptyMapCallback();
        setupSearchViewFragment();
        calibrationViewFragment = new EmptyCalibrationViewFragment();
        calibrationPresenter = new DefaultMapListener();
        mapViewPresenter.setCalibrationController(calibrationViewFragment);
    }

    /**
     * Applies the private extensions in order: drawer settings, calibration, cross-links, label
     * refresh. It then clears the deferred callback so onViewCreated does not run it again.
     */
    private void setLibraryPrivateExtensionsImpl() {
        setupDrawerSettings();
        setupCalibration();
        configureExtensionsDependencies();
        updateLibraryPrivateExtensions();

        onActivityCreatedCallback = null;
    }

    /**
     * With a search view enabled in the settings, a real SearchViewFragment is placed through the
     * activity's fragment manager, not the child manager; otherwise a stub is used. The search
     * button starts hidden. getPresenter may return null, and then no presenter links are made.
     */
    private void setupSearchViewFragment() {
        drawerToggleHelper = new NavigationDrawerHelper(mThisActivity);
        if (librarySettings.isHasSearchView()) {
            searchViewFragment = new SearchViewFragment();
            searchViewFragment.setSearchViewPlaceholder(librarySettings.getSearchViewPlaceholder());
            searchViewFragment.setDrawerToggleHelper(drawerToggleHelper);
            mThisActivity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.zaltaren_search_view_default_target, (SearchViewFragment) searchViewFragment)
                    .show((SearchViewFragment) searchViewFragment)
                    .commitAllowingStateLoss();

        } else {
            searchViewFragment = new EmptySearchViewFragment();
        }
        searchViewFragment.setSearchViewButtonVisible(false);
        searchViewFragment.setSearchViewStateChangeListener(this);
        searchPresenter = searchViewFragment.getPresenter();
        if (searchPresenter != null) {
            searchPresenter.setMapPresenter(mapViewPresenter);
            searchPresenter.setLevelPresenter(levelViewFragment.getPresenter());
            searchPresenter.setPositioningPresenter(positioningPresenter);
        }
    }

    /**
     * Hands the settings view the drawer helper, the Wi-Fi controller and the settings presenter;
     * wifiHardware must already be set by setupWifiStatus.
     */
    private void setupDrawerSettings() {
        libraryPrivateExtensions.getSettingsModule();
        settingsViewFragment.onFilterSelected(drawerToggleHelper);
        settingsViewFragment.setWifiController(wifiHardware);
        settingsViewFragment.onMapListener(settingsPresenter);
    }

    /**
     * Connects the calibration view to its presenter and to this fragment as state listener, then
     * registers it with the map presenter again.
     */
    private void setupCalibration() {
        libraryPrivateExtensions.getCalibrationModule();
        calibrationViewFragment.setPresenter(calibrationPresenter);
        calibrationViewFragment.setCalibrationStateChangeListener(this);
        mapViewPresenter.setCalibrationController(calibrationViewFragment);
    }

    /**
     * Registers the settings presenter for map events and shares the search presenter with
     * positioning, events and geofences.
     */
    private void configureExtensionsDependencies() {
        mapViewPresenter.addListener(settingsPresenter);
        mapViewPresenter.addViewListener(settingsPresenter);
        positioningPresenter.setSearchPresenter(searchPresenter);
        eventPresenter.setSearchPresenter(searchPresenter);
        geofencePresenter.setSearchPresenter(searchPresenter);
        configureSettingsDependencies();
    }

    /**
     * Refreshes the drawer's login label from the saved session.
     */
    private void updateLibraryPrivateExtensions() {
        getSavedUserDataIfExists();
    }

    /**
     * The lambda runs when the realtime presenter reports a distancing warning. It sets the flag
     * that makes the next loading() skip the spinner, starts the warning activity for a result,
     * and posts a notification. onActivityResult answers that request code with
     * realtimePresenter.markUpdate.
     */
    private void setupRealtime() {
        realtimeMap = new GoogleMarkerManager(mThisActivity);
        realtimePresenter = new RealTimePresenter(
                realtimeMap,
                new RealtimeSource(
                        mThisActivity.getApplicationContext()
                ),

                ZaltarenSdk.realtimeManager(),
                prefs,
                () -> {
                    Intent intent = new Intent(context, SocialDistancingWarningActivity.class);
                    wasSocialDistancingActivityLaunched = true;
                    startActivityForResult(intent, SocialDistancingWarningActivity.getWarningCode());
                    SocialDistanceNotificationService.selfInstance.launchSocialDistanceBrokenNotification(context);
                }
        );

        // Realtime updates then follow positioning and level changes, and the user-interaction
        // dispatcher receives realtime events.
        positioningPresenter.addPresenter(realtimePresenter);
        levelPresenter.setRealtimePresenter(realtimePresenter);
        realtimePresenter.addRealTimeListener(mUserInteractionsDelegate);
    }

    /**
     * Used only by the fake-location long-press menu.
     */
    private void setupDebugOptions() {
        debugMapLongClickListener = new MapLongClickListener();
    }

    /**
     * Gives the route presenter the presenters and dispatcher it reports to; poiPresenter and
     * infoViewPresenter must already exist.
     */
    private void configureRouteSubscribers() {
        routePresenter.setMapPresenter(mapViewPresenter);
        routePresenter.setInfoViewPresenter(infoViewPresenter);
        routePresenter.setPositioningPresenter(positioningPresenter);
        routePresenter.setPoiPresenter(poiPresenter);
        routePresenter.setUserInteractionsDelegate(mUserInteractionsDelegate);
    }

    /**
     * Hidden at start; the map presenter drives it as the UI controller.
     */
    private void setupInfoViewFragment() {
        infoViewFragment = (InfoViewFragment) getChildFragmentManager().findFragmentById(R.id.fragment_info_view);
        mapViewPresenter.setUiController(infoViewFragment);
        getChildFragmentManager().executePendingTransactions();
        getChildFragmentManager().beginTransaction().hide(infoViewFragment).commitAllowingStateLoss();
        infoViewPresenter = new BuildingMapPresenter(infoViewFragment);
        infoViewFragment.setPresenter(infoViewPresenter);
    }

    /**
     * levelPresenter is created here and must exist before setupPositioningFragment, which hands
     * it the positioning presenter.
     */
    private void setupLevelPickerFragment() {
        levelViewFragment = (LevelViewFragment) getChildFragmentManager().findFragmentById(R.id.fragment_level_list);
        mapViewPresenter.setLevelPickerController(levelViewFragment);
        getChildFragmentManager().executePendingTransactions();
        getChildFragmentManager().beginTransaction().hide(levelViewFragment).commitAllowingStateLoss();
        levelPresenter = new LevelPickerPresenter(levelViewFragment);
        levelViewFragment.setPresenter(levelPresenter);
        levelPresenter.setMapPresenter(mapViewPresenter);
        levelPresenter.setUserInteractionsDelegate(mUserInteractionsDelegate);

        onShowLevelPicker();
    }

    /**
     * groundTruthBinder must already be created in onViewCreated. A GroundTruthPresenter is added
     * as a positioning receiver, and the fragment stays hidden until showPositioningButton.
     */
    private void setupPositioningFragment() {
        positioningViewFragment = (PositioningViewFragment) getChildFragmentManager().findFragmentById(R.id.fragment_positioning);
        GroundTruthSender groundTruthSender = new GroundTruthSender(BuildingRepository.getInstance());
        positioningPresenter = new PositioningPresenter(
                positioningViewFragment,
                prefs,
                new ArCoreInstaller(mThisActivity),
                new LocationPermissionHelper(),
                groundTruthSender
        );

        positioningViewFragment.setPresenter(positioningPresenter);

        positioningPresenter.setPositioningModule(groundTruthBinder);

        positioningPresenter.addPresenter(new GroundTruthPresenter());
        positioningPresenter.setRequestCustomizer(interceptorsManager);

        getChildFragmentManager().executePendingTransactions();
        getChildFragmentManager().beginTransaction().hide(positioningViewFragment).commitAllowingStateLoss();
        levelPresenter.setPositioningPresenter(positioningPresenter);
        positioningViewFragment.setLibrarySettings(librarySettings);
    }

    /**
     * Registers every presenter that reacts to positioning updates, including this fragment, whose
     * start and stop callbacks control the social-distancing service.
     */
    private void configurePositioningDependencies() {
        positioningPresenter.setMapCenteredCallback(mapViewPresenter);
        positioningPresenter.setLevelPresenter(levelViewFragment.getPresenter());
        positioningPresenter.addPresenter(mapViewPresenter);
        positioningPresenter.addPresenter(routePresenter);
        positioningPresenter.addPresenter(eventPresenter);
        positioningPresenter.addPresenter(geofencePresenter);
        positioningPresenter.addPresenter(poiPresenter);
        positioningPresenter.addPresenter(infoViewPresenter);
        positioningPresenter.addPresenter(mUserInteractionsDelegate);
        positioningPresenter.addPresenter(this);
    }

    /**
     * Sets bottom padding to the POI-view dimension converted with ViewUtils.toPixels; GoogleMap
     * keeps its logo and controls inside the padded area.
     */
    private void setMapPaddingToGoogleLogoPoiView() {
        mMap.setPadding(0, 0, 0, (int) ViewUtils.toPixels(getResources().getDimension(R.dimen.zaltaren_google_logo_poi_view), mThisActivity.getApplicationContext()));
    }

    private void setMapPaddingToZero() {
        mMap.setPadding(0, 0, 0, 0);
    }


    /**
     * Returns only the controllers that report active. The order follows the Hashtable
     * enumeration, which is unspecified.
     */
    private List<BuildingMapController> displayedBuildings() {
        List<BuildingMapController> result = new ArrayList<>();
        Enumeration<Integer> iterator = gMapBuildings.keys();
        while (iterator.hasMoreElements()) {
            BuildingMapController display = gMapBuildings.get(iterator.nextElement());
            if (display.isActive()) {
                result.add(display);
            }
        }
        return result;
    }

    /**
     * Updates the label only when a session exists, passing the session model's building id as the
     * shown value.
     */
    private void getSavedUserDataIfExists() {
        Session model = getSavedUser();
        if (model != null) {
            changeTextIfUserLogged(model.getModel().getBuildingId());
        }
    }

    /**
     * Builds a new session object on each call and may return null; callers treat null as not
     * logged in.
     */
    @Nullable
    private Session getSavedUser() {
        return SessionFactory.createSession(mThisActivity);
    }

    private void checkPermissions() {
        LocationPermissionHelper.checkAndRequestPermissions(getActivity());
    }

    private boolean onClusterItemClick(MarkerClusterItem marker) {
        return onMapMarkerClick(marker.getSnippet());
    }

    /**
     * Zooms two levels onto the cluster, for example 15 to 17, keeping bearing and tilt, over 400
     * ms. Returning true consumes the click.
     */
    private boolean onClusterClick(Cluster<MarkerClusterItem> cluster) {
        CameraPosition cameraPosition = mMap.getCameraPosition();
        CameraUpdate newCameraPosition = CameraUpdateFactory.newCameraPosition(
                CameraPosition.builder()
                        .zoom(cameraPosition.zoom + 2)
                        .target(cluster.getPosition())
                        .bearing(cameraPosition.bearing)
                        .tilt(cameraPosition.tilt)
                        .build()
        );
        cameraManager.animateCamera(newCameraPosition, 400);
        return true;
    }

    /**
     * A snippet of three dash-separated numbers, such as "12-3-45", becomes a POI event for poi 45
     * on floor 3 of building 12. Any other snippet is parsed whole as a floor id, so a non-numeric
     * one throws NumberFormatException. Null does nothing. Returning true consumes the click, so
     * GoogleMap does not run its default marker behavior.
     */
    private boolean onMapMarkerClick(String data) {
        if (data != null) {
            String[] ids = data.split("-");
            if (ids.length == 3) {
                int buildingId = Integer.parseInt(ids[0]);
                int floorId = Integer.parseInt(ids[1]);
                int poiId = Integer.parseInt(ids[2]);
                mapViewPresenter.notifyPoiEvent(poiId, floorId, buildingId);
            } else {
                int floorId = Integer.parseInt(data);
                mapViewPresenter.notifyFloorSelected(floorId);
            }
        }
        return true;
    }

    /**
     * With the ground-truth preference on, the pressed point updates the ground truth; otherwise
     * the long press goes to the map presenter.
     */
    private void handleOnMapLongClick(LatLng latLng) {
        Resources resources = getResources();
        if (prefs.getBooleanOrDefault(resources.getString(R.string.zaltaren_pref_ground_truth_key), false)) {
            positioningPresenter.updateGroundTruth(latLng);
        } else {
            mapViewPresenter.onMapLongClick(latLng);
        }
    }

    /**
     * Debug menu shown when fake locations are enabled. Item 1 fakes a location without rotation,
     * items 2 to 5 fake one with bearing 0, 90, 180 or 270, and item 0 or any other index falls
     * back to the normal long-press handling.
     */
    private void handleLongPressWithUseFakeLocations(final LatLng latLng) {
        String[] actions = new String[]{
                "Normal action",
                "Fake Location (no rotation)",
                "Fake Location 0º",
                "Fake Location 90º",
                "Fake Location 180º",
                "Fake Location 270º"
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(mThisActivity);
        builder.setItems(actions, (dialog, which) -> {
            switch (which) {
                case 1:
                    debugMapLongClickListener.onMapLongClick(latLng);
                    break;
                case 2:
                    debugMapLongClickListener.handleLongClick(latLng, 0);
                    break;
                case 3:
                    debugMapLongClickListener.handleLongClick(latLng, 90);
                    break;
                case 4:
                    debugMapLongClickListener.handleLongClick(latLng, 180);
                    break;
                case 5:
                    debugMapLongClickListener.handleLongClick(latLng, 270);
                    break;
                case 0:
                    //fall through
                default:
                    handleOnMapLongClick(latLng);
                    break;
            }
        }).show();
    }

    /**
     * Re-binds every action interface to its presenter with the current mMap and, for search,
     * positioning and routes, the repository's current building. The first call happens in
     * onViewCreated, usually before the map exists; later calls update the bound values.
     */
    private void notifyPendingActionsInterfaceCallbacks() {
        actionsManager.bind(BuildingsActionsInterface.class, mapViewPresenter, mMap);
        actionsManager.bind(GetMeThereView.class, poiPresenter, mMap);
        actionsManager.bind(DisplayListener.class, searchPresenter, mMap, BuildingRepository.getInstance().getCurrentBuilding());
        actionsManager.bind(PositioningButtonCallback.class, positioningPresenter, mMap, BuildingRepository.getInstance().getCurrentBuilding());
        actionsManager.bind(LevelPickerListener.class, levelPresenter);
        actionsManager.bind(RouteActionsInterface.class, routePresenter, mMap, BuildingRepository.getInstance().getCurrentBuilding());
        actionsManager.bind(InfoViewActionsInterface.class, infoViewPresenter, mMap);
    }

    /**
     * Creates a new event dispatcher on each call and fills it from the library's listeners, so
     * call this before the fragment's view is created.
     */
    public void setLibrary(@NonNull ZaltarenMapsLibrary library) {
        this.library = library;
        librarySettings = library.getLibrarySettings();
        mUserInteractionsDelegate = new WayfindingEventDispatcher();
        mBuildingsDelegate = library.getBuildingsDelegate();
        updateLibraryListeners(library);
    }

    /**
     * Refreshes the library-side listeners, then points the dispatcher at them; calling again
     * replaces the previous listeners.
     */
    @Override
    public void updateLibraryListeners(@NonNull ZaltarenMapsLibrary library) {
        library.updateActiveBuildingListener();
        library.updateBuildingChangeListener();
        mUserInteractionsDelegate.setLoadBuildingsListener(library.getBuildingChangeListener());
        mUserInteractionsDelegate.setUserInteractionListener(library.getUserInteractionsListener());
        mUserInteractionsDelegate.setNavigationListener(library.getOnNavigationListener());
        mUserInteractionsDelegate.setPoiSelectionListener(library.getOnPoiSelectionListener());
        mUserInteractionsDelegate.setLocationChangeListener(library.getOnLocationChangeListener());
        mUserInteractionsDelegate.setFloorChangeListener(library.getOnFloorChangeListener());
        mUserInteractionsDelegate.setRealTimeListener(library.getOnRealtimeDataChangeListener());
        super.updateLibraryListeners(library);
    }

    /**
     * Register a GoogleMap callback when the map becomes ready.
     *
     * @param googleCallback GoogleMap callback that will get called when the map is ready.
     */
    public void getGoogleMap(@NonNull OnMapReadyCallback googleCallback) {
        // Once the map is ready, the callback runs synchronously on the caller's thread.
        if (mMap == null) {
            mMapCallback = googleCallback;
        } else {
            googleCallback.onMapReady(mMap);
        }
    }

    /**
     * Register a LocationRequestInterceptor.
     *
     * @param interceptor - Interceptor for the Zaltaren project properties.
     */
    public void addLocationRequestInterceptor(Interceptor<LocationRequest.Builder> interceptor) {
        interceptorsManager.addLocationInterceptor(interceptor);
    }

    /**
     * Register a NavigationRequestInterceptor.
     *
     * @param interceptor - Interceptor for the Zaltaren project properties.
     */
    public void addNavigationRequestInterceptor(Interceptor<NavigationRequest.Builder> interceptor) {
        interceptorsManager.addNavigationInterceptor(interceptor);
    }

    /**
     * Register a DirectionsRequestInterceptor.
     *
     * @param interceptor - Interceptor for the Zaltaren project properties.
     */
    public void addDirectionsRequestInterceptor(Interceptor<DirectionsRequest.Builder> interceptor) {
        interceptorsManager.addDirectionsInterceptor(interceptor);
    }

    /**
     * Order matters throughout: the activity, context and prefs come first, the presenter before
     * the map and child fragments that register with it, and the setup methods run in dependency
     * order before configureDependencies cross-links them.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Anything after this needs an attached activity, so a detached fragment throws here.
        mThisActivity = getActivity();
        if (mThisActivity != null) {
            context = mThisActivity.getApplicationContext();
        } else {
            throw new UnsupportedConfigurationException("Fragment must be attached to an Activity.");
        }

        prefs = AppPreferences.getInstance(context);


        groundTruthBinder = new GroundTruthConnector(mThisActivity);

        setupWifiStatus();

        googleApiAvailability = GoogleApiAvailability.getInstance();
        googleApiAvailability.isGooglePlayServicesAvailable(mThisActivity);
        // Initializes the Maps SDK before any map objects such as CameraUpdateFactory are used.
        MapsInitializer.initialize(mThisActivity);

        messages = Toast.makeText(context, "", Toast.LENGTH_LONG);
        initializeProgressDialog();
        prepareLicenseExpiredDialog();
        // The map presenter must exist before initializeGoogleMap and the setup methods, which
        // register with it.
        initializePresenter();
        initializeGoogleMap();
        setupInfoViewFragment();
        setupLevelPickerFragment();
        // Positioning setup reads levelPresenter, so the level picker must be set up first.
        setupPositioningFragment();
        setupPOIViewFragment();
        setupRouteFragment();
        setupEventView();
        setupGeofenceView();
        setupRealtime();
        setupDebugOptions();
        configureDependencies();
        setupDefaultModules();
        // First binding pass, done before the map is ready; onMapReady repeats it with the real
        // map.
        notifyPendingActionsInterfaceCallbacks();
        ActiveBuildingManager.getInstance().addListener(this);
        // Applies private extensions that arrived before the view existed, now that the fragments
        // and presenters they configure are in place.
        if (onActivityCreatedCallback != null) {
            onActivityCreatedCallback.onActivityCreated();
        }
        disableWifiInCalibAndroidP();
        setupBackPressedListeners();
        // Created after the map request, so building controllers made before this line would
        // receive a null bitmap set.
        personPosition = new MarkerBitmaps(mThisActivity, librarySettings);
        usermarker = new UserLocationMarker(personPosition, mThisActivity);
        showPoiAction = new DeepLinkHandler(mThisActivity, mapViewPresenter, levelPresenter, poiPresenter, routePresenter, DeepLinkParser.create());
        ThemeManager.prepareCurrentTheme(this);
    }

    @Override
    public void prepareTheme(AppTheme theme) {
        // Nothing is loaded when the theme has no logo URL, so the layout's own image stays.
        String logoUrl = theme.getLogoUrl();
        if (logoUrl != null) {
            Picasso.get().load(logoUrl)
                    .into(bottomRightLogo);
        }
    }

    @Override
    public void closeToasts() {
        positioningPresenter.hideToasts();
    }

    @Override
    public void addOnBackPressedListener(Validatable listener) {
        // Inserting at the front gives a newly added listener first chance at the back press,
        // ahead of the built-in chain.
        backPressedListeners.add(0, listener);
    }

    /**
     * Returns false when no listener consumes the press, leaving the default back handling to the
     * caller.
     */
    @Override
    public boolean onBackPressed() {
        for (Validatable listener : backPressedListeners) {
            if (listener.consumeBackPress()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs the start flow on every start, so the launch intent's deep link is handled again
        // each time the fragment returns to the foreground.
        onStartOrLogin();
    }

    @Override
    public void onResume() {
        super.onResume();
        SimulatorControlsUtils.configure(
                protobufSimulatorControls,
                prefs
        );
    }

    @Override
    public void onSuccess() {
        // A successful login reruns the same start flow as onStart.
        onStartOrLogin();
    }

    @Override
    public void onError(final int codeError) {
        mapViewPresenter.onResultLoaded(codeError);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves zoom and center for a later restoreMapView; before the map is ready the saved
        // value is null.
        mapViewPresenter.saveState(getMapProperties());
    }

    @Override
    public void onStop() {
        super.onStop();
        messages.cancel();
    }

    /**
     * Releases everything in order: bitmap cache, the license callback, map listeners, the Wi-Fi
     * registration, building controllers, the presenter, then the references. Setting mMap to null
     * also stops the auto-start polling started in onMapReady, which checks it on every tick.
     */
    @Override
    public void onDestroy() {
        BitmapCache.getInstance().clear();

        licenseExpired = null;
        // Unregisters the license callback so it cannot show a dialog on a destroyed activity.
        ActiveSessionHolder.setSession(null);

        if (mMap != null) {
            mMap.clear();
            mMap.setOnCameraMoveListener(null);
            mMap.setOnCameraIdleListener(null);
            mMap.setOnCameraMoveListener(null);
            mMap.setOnCameraMoveStartedListener(null);
            mMap.setOnMapClickListener(null);
            mMap.setOnMarkerClickListener(null);
        }
        mMap = null;

        if (wifiController != null) {
            wifiController.unregister();
        }

        if (gMapBuildings != null) {
            for (Map.Entry<Integer, BuildingMapController> building : gMapBuildings.entrySet()) {
                // Each controller is released before the cache is cleared, so its overlays and
                // markers are freed while it is still reachable.
                building.getValue().release();
            }
            gMapBuildings.clear();
        }
        if (mapViewPresenter != null) {
            mapViewPresenter.onMapDestroyed();
        }

        if (backPressedListeners != null) backPressedListeners.clear();

        googleApiAvailability = null;

        mapProvider = null;
        if (mTileOverlay != null) {
            mTileOverlay.remove();
        }
        mTileOverlay = null;

        mapViewPresenter = null;

        infoViewFragment = null;
        levelViewFragment = null;
        positioningViewFragment = null;
        searchViewFragment = null;
        settingsViewFragment = null;
        settingsPresenter = null;
        POIViewFragment = null;
        routeViewFragment = null;
        eventView = null;
        geofenceView = null;

        positioningPresenter = null;
        poiPresenter = null;
        routePresenter = null;
        infoViewPresenter = null;
        eventPresenter = null;
        geofencePresenter = null;

        calibrationViewFragment = null;
        calibrationPresenter = null;

        realtimePresenter = null;
        realtimeMap = null;
        debugMapLongClickListener = null;

        context = null;

        if (personPosition != null) personPosition.recycleBitmaps();
        personPosition = null;
        if (usermarker != null) usermarker.release();
        usermarker = null;
        navigationMarker = null;

        levelPresenter = null;
        applicationState = null;
        cameraManager = null;

        wifiController = null;
        wifiHardware = null;
        groundTruthBinder = null;
        mThisActivity = null;

        librarySettings = null;
        libraryPrivateExtensions = null;
        mUserInteractionsDelegate = null;
        mBuildingsDelegate = null;
        onActivityCreatedCallback = null;
        // The interceptor collection is kept but emptied, since the presenters that held it have
        // been dropped.
        interceptorsManager.clearInterceptors();
        ActiveBuildingManager.getInstance().clearActiveBuilding();
        // The active-building singleton outlives this fragment, so the listener is removed and the
        // active building cleared.
        ActiveBuildingManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * Launch the Login view if the requested map cannot be loaded due to lack of credentials.
     */
    public void startLoginActivity() {
        // Does nothing when credentials are configured in the library settings; otherwise it
        // restarts through MapRestarter.
        if (librarySettings.getCredentials() != null) {
            return;
        }
        MapRestarter.restart(mThisActivity);
    }

    @Override
    public void showUserMarker(@NonNull Location location, boolean centerCameraOnLocation) {
        // Without a map, a location update restarts the activity if one is attached and is
        // otherwise ignored.
        if (mMap == null) {
            if (mThisActivity != null) {
                MapRestarter.restart(mThisActivity);
            }
            return;
        }

        // A position is drawn when it is outdoor, when centering was requested, or when its floor
        // matches the selected floor. For example, indoor on floor "2" while "1" is selected,
        // without centering, removes the markers and offers the center button instead.
        boolean isSelectedFloor = location.getFloorIdentifier().equals(applicationState.getSelectedFloorId());
        boolean isValidPosition = location.isOutdoor() || centerCameraOnLocation || isSelectedFloor;
        if (isValidPosition) {
            usermarker.update(mMap, clusterManager, location);
        } else {
            // Hide marker if position is invalid.
            usermarker.removeMarkers();
            positioningPresenter.showCenterButton();
        }

        if (centerCameraOnLocation) {
            // Same rule as updateCameraTilt: 40 degrees only while a route session is active and
            // busy, otherwise 2.
            float tilt = applicationState.hasCurrentSession()
                    && applicationState.isBusy()
                    ? CAMERA_TILT : CAMERA_TILT_DEFAULT;

            float newBearing;
            // Indoors, the location's bearing is used when it has one or when the preference
            // forces it. Outdoors, or without a bearing, the camera keeps its current bearing.
            if ((prefs.getBooleanOrDefault(getString(R.string.zaltaren_pref_always_show_location_bearing), false) || location.hasBearing()) && location.isIndoor()) {
                newBearing = (float) location.getBearing().degrees();
            } else {
                newBearing = mMap.getCameraPosition().bearing;
            }
            LatLng newLatLng = new LatLng(location.getCoordinate().getLatitude(), location.getCoordinate().getLongitude());

            // Repeated updates are dropped when the target is identical and the bearing changed by
            // less than 10 degrees. The last values are stored even when the animation is skipped,
            // so the next comparison is against this update.
            boolean sameLocation = lastCameraLatLng != null && lastCameraLatLng.equals(newLatLng) && Math.abs(newBearing - lastCameraBearing) < MIN_CHANGE_IN_BEARING_TO_ANIMATE_CAMERA;
            lastCameraLatLng = newLatLng;
            lastCameraBearing = newBearing;

            if (!sameLocation) {
                // Copies the current position, so zoom is kept while target, bearing and tilt
                // change.
                CameraPosition.Builder builder = new CameraPosition.Builder(mMap.getCameraPosition())
                        .target(newLatLng)
                        .bearing(newBearing)
                        .tilt(tilt);

                CameraUpdate newCameraPosition = CameraUpdateFactory.newCameraPosition(builder.build());
                cameraManager.animateCamera(newCameraPosition, UPDATE_LOCATION_ANIMATION_TIME);
            }

            // If is indoor and is not the current floor, go to the floor indicated by the location.
            if (location.isIndoor() && !isSelectedFloor) {
                // Only when centering: an indoor location on another floor switches the level
                // picker to that floor after the camera starts moving.
                levelPresenter.selectFloorByIdentifier(location.getFloorIdentifier());
            }
        }
    }

    @Override
    public void showNavigationUserMarker(@NonNull Location location) {
    }

    @Override
    public void hideUserMarker() {
        // The navigation marker reference is cleared as well, so a later removal does not act on a
        // removed marker.
        usermarker.removeMarkers();
        if (navigationMarker != null) {
            navigationMarker.remove();
        }
        navigationMarker = null;
    }

    /**
     * Zooms to at least 18 over 100 ms. Tilt is 40 whenever a session exists, with no busy check,
     * unlike updateCameraTilt. Finishing reports onCameraCentered; an interrupted animation hides
     * the route and POIs instead.
     */
    @Override
    public void centerCameraIn(LatLng point) {
        int duration = 100;
        GoogleMap.CancelableCallback cancelableCallback = new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                mapViewPresenter.onCameraCentered();
            }

            @Override
            public void onCancel() {
                mapViewPresenter.hideRouteAndPois();
            }

        };
        float tilt = applicationState.hasCurrentSession() ? CAMERA_TILT : CAMERA_TILT_DEFAULT;
        CameraPosition.Builder builder = new CameraPosition.Builder(mMap.getCameraPosition())
                .target(point)
                .zoom(Math.max(mMap.getCameraPosition().zoom, CAMERA_CENTER_ZOOM))
                .tilt(tilt);

        CameraUpdate newCameraPosition = CameraUpdateFactory.newCameraPosition(builder.build());
        cameraManager.animateCamera(newCameraPosition, duration, cancelableCallback);

    }

    @Override
    public void showRoute(NavigationRouteState route) {
        // The session is stored before drawing so other methods see it. The building id comes from
        // the closest point's string identifier, and drawing happens only if that building's
        // controller is cached.
        applicationState.setCurrentSession(route);
        BuildingMapController gmb = findGoogleMapBuildingDisplayFromBuildingID(Integer.parseInt(route.getClosestPoint().getBuildingIdentifier()));
        if (gmb != null) {
            gmb.drawRoute(route, mMap);
            gmb.setNavigationEnabled(true);
        }
        // The toolbar is hidden whether or not a controller was found.
        hideToolbar();
    }

    @Override
    public void hideRoute() {
        NavigationRouteState currentSession = applicationState.getCurrentSession();
        // Without a current session there is nothing to clear, and the toolbar and tilt are left
        // as they are.
        if (currentSession == null) {
            return;
        }
        BuildingMapController display = findGoogleMapBuildingDisplayFromBuildingID(Integer.parseInt(currentSession.getClosestPoint().getBuildingIdentifier()));
        if (display != null) {
            display.clearRouteState();
        }
        applicationState.clearCurrentSession();
        // Runs after the session is cleared, so the tilt goes back to the default of 2.
        updateCameraTilt();
        showToolbar();

        // The navigation re-enable and overlay removal are skipped when MapState reports a session
        // at this point.
        if (MapState.getInstance().hasCurrentSession()) {
            return;
        }

        if (display != null) {
            display.setNavigationEnabled(true);
            display.removeFloorOverlay();

        }
    }

    @Override
    public void showUserMarkerNotInBuilding() {
        usermarker.updateIcons();
    }

    @Override
    public void centerCamera(LatLng position, int zoom) {
        // Animates the GoogleMap directly, not through cameraManager, so it does not take the
        // controller's durations or callbacks.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, zoom));
    }

    @Override
    public void centerCamera(LatLngBounds latBounds) {
        // Uses full display size, not the map view's size. Padding is 12 percent of the width on
        // each side; a 1080-pixel-wide screen gives 129 pixels, truncated from 129.6.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        int padding = (int) (width * 0.12);

        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(latBounds, width, height, padding);
        mMap.animateCamera(cu);
    }

    /**
     * Runs once the map exists. It hands the map to the components that draw on it, installs the
     * cluster manager as the idle listener, and registers the click, long-click and camera
     * listeners. It then pushes the saved session and optionally starts the auto-positioning poll.
     * Last it runs the stored getGoogleMap callback, re-binds the action interfaces and reports
     * success to the library.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mMap = googleMap;

        GroundTruthMarker groundTruthMarker = new GroundTruthMarker(googleMap);
        positioningPresenter.setMapModule(groundTruthMarker);

        cameraManager.setMap(googleMap);
        realtimeMap.setMap(googleMap);

        calibrationPresenter.setGoogleMap(googleMap);
        mapViewPresenter.notifyMapReady();
        MapUtils.applyMapSettings(context, googleMap);

        googleMap.setOnMapLongClickListener(this);

        // On camera idle, the presenter gets the new bearing, target, tilt, zoom and the reason
        // for the move, then onRefresh requests route rendering for the visible region.
        GoogleMap.OnCameraIdleListener onCameraIdleListener = () -> {
            CameraPosition cameraPosition = mMap.getCameraPosition();
            mapViewPresenter.onCameraMoved(
                    cameraPosition.bearing,
                    cameraPosition.target,
                    cameraPosition.tilt,
                    cameraPosition.zoom,
                    reasonWhyCameraMoved);
            onRefresh(cameraPosition);
        };

        clusterManager = new LibraryClusterManager(context, librarySettings, googleMap);
        clusterManager.addCameraIdleListener(onCameraIdleListener);
        // The cluster manager is the map's only idle listener and forwards idle events to the
        // listener added above, so clustering and refresh both see each stop.
        mMap.setOnCameraIdleListener(clusterManager);
        clusterManager.setOnClusterItemClickListener(this::onClusterItemClick);
        clusterManager.setOnClusterClickListener(this::onClusterClick);
        // Markers outside clusters still reach onMarkerClick through the cluster manager's
        // free-marker collection.
        clusterManager.getFreeMarkers().setOnMarkerClickListener(this);
        mMap.setOnCameraMoveStartedListener(this);
        mMap.setOnMapClickListener(this);
        mapViewPresenter.onBuildingChanged(getSavedUser());
        // Only gesture moves clear the busy flag, so after the user drags the map the next tilt
        // update uses the default tilt.
        mMap.setOnCameraMoveListener(() -> {
            if (reasonWhyCameraMoved == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                applicationState.setBusy(false);
            }
        });

        // Auto-start needs a configured building and runs only when global positioning is off. The
        // repository is polled every 1000 ms on the main thread until it holds buildings, then the
        // camera goes to that building at zoom 16. An unknown id, or the fragment's destruction
        // (onDestroy clears mMap), stops the polling without moving the camera, and a non-numeric
        // id throws from Integer.valueOf.
        if (prefs.isStartLocationAutomatically() && !prefs.getBuildingToStartPositioning().equals("") && !prefs.isGlobalPositioningEnabled()) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mMap == null) {
                        return;
                    }
                    if (BuildingRepository.getInstance().getBuildings().isEmpty()) {
                        handler.postDelayed(this, 1000);
                    } else {
                        BuildingState building = BuildingRepository.getInstance().getBuilding(Integer.valueOf(prefs.getBuildingToStartPositioning()));
                        if (building == null) {
                            return;
                        }
                        centerCamera(new LatLng(building.building.getCenter().getLatitude(), building.building.getCenter().getLongitude()), 16);
                    }
                }
            });
        }

        // The callback is not cleared afterwards.
        if (mMapCallback != null) {
            mMapCallback.onMapReady(mMap);
        }

        notifyPendingActionsInterfaceCallbacks();
        library.notifySuccess();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on the map background also reports the tapped point as the new center.
        mapViewPresenter.onMapClicked();
        mapViewPresenter.notifyCenterChanged(latLng);
    }

    /**
     * Each id list of the filter holds indexes into the result list and selects the buildings for
     * one transition helper. Out-of-range indexes are dropped, and the final step runs over all
     * results.
     */
    @Override
    public void showRelevantInfo(ResultFilter filter) {
        showVisibleLowZoomFromInvisible(buildingDisplaysFromBuildingIndexes(filter.getResults(), filter.getFloorIds()));
        showVisibleBigZoomFromInvisible(buildingDisplaysFromBuildingIndexes(filter.getResults(), filter.getZoneIds()));
        hideInvisibleFromVisibleLowZoom(buildingDisplaysFromBuildingIndexes(filter.getResults(), filter.getLevelIds()));
        hideInvisibleFromVisibleBigZoom(buildingDisplaysFromBuildingIndexes(filter.getResults(), filter.getMarkerIds()));
        showVisibleLowZoomFromVisibleBigZoom(buildingDisplaysFromBuildingIndexes(filter.getResults(), filter.getRouteIds()));
        showVisibleBigZoomFromVisibleLowZoom(buildingDisplaysFromBuildingIndexes(filter.getResults(), filter.getPoiIds()));
        showVisibleLowZoomFromVisibleLowZoom(buildingDisplaysFromBuildingIndexes(filter.getResults(), filter.getSelectedIds()));
        hideBuildingCenterInBigZoom(filter.getResults());

    }

    /**
     * Keeps in-range indexes in the given order, including duplicates. With three buildings, the
     * ids [2, 5, -1, 0] give [building 2, building 0].
     */
    public List<Level> buildingDisplaysFromBuildingIndexes
            (List<Level> buildings, List<Integer> ids) {
        List<Level> filtered = new ArrayList<>();
        int size = buildings.size();
        for (int i : ids) {
            if (i >= 0 && i < size) filtered.add(buildings.get(i));
        }
        return filtered;
    }

    @Override
    public void loading() {
        // Nothing is shown while the activity is finishing or the fragment is being removed.
        if (!isFinishing()) {
            if (!wasSocialDistancingActivityLaunched) {
                // When a license dialog exists, the spinner shows only if that dialog is not
                // showing; when none exists, it shows only if the spinner is not already showing.
                if (licenseExpiredDialog != null ? !licenseExpiredDialog.isShowing() : !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } else {
                // The warning activity's launch consumes exactly one loading() call, then normal
                // behavior resumes.
                wasSocialDistancingActivityLaunched = false;
            }
        }
    }

    @Override
    public boolean isFinishing() {
        // Reports false when detached, including after onDestroy has set the activity to null.
        return mThisActivity != null && (mThisActivity.isFinishing() || isRemoving());
    }

    @Override
    public void finish() {
        if (mThisActivity != null) {
            mThisActivity.finish();
        }
        // Runs after the activity is asked to finish and dereferences mapViewPresenter, which is
        // null after onDestroy.
        mapViewPresenter.onMapDestroyed();
    }

    @Override
    public void finishLoading() {
        progressDialog.dismiss();
    }

    @Override
    public void error(String message) {
        messages.setText(message);
        messages.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results with the login action are handled. A missing user extra means logout:
        // positioning flags reset, the map is cleared and the label goes back to login. A user
        // reloads the map and updates the info and level views without a callback. The search is
        // cleared in both cases.
        if (resultCode == Activity.RESULT_OK && data != null && "ACTION_RESULT_LOGIN".equals(data.getAction())) {
            String user = data.getStringExtra(getString(R.string.zaltaren_user));
            if (user == null) {
                mapViewPresenter.resetPositioningFlags();
                removeElementsFromMap();
                changeTextIfUserLogged(null);
            } else {
                changeTextIfUserLogged(user);
                reloadMap();
                updateSubscribers(null);
            }
            settingsViewFragment.clearSearch();
        }
        // Checked independently of the login branch, so the return from the warning activity
        // always marks a realtime update.
        if (requestCode == SocialDistancingWarningActivity.getWarningCode()) {
            realtimePresenter.markUpdate();
        }
    }

    /**
     * Resets and clears every controller, then empties the cache so controllers are rebuilt
     * lazily. It also clears everything from the map and hides positioning, calibration and the
     * level picker, and resets the padding. It needs a ready map.
     */
    @Override
    public void removeElementsFromMap() {
        for (BuildingMapController display : gMapBuildings.values()) {
            display.resetFloor(true);
            display.clearNavigation();
        }
        gMapBuildings.clear();
        mMap.clear();
        hidePositioningButton();
        hideCalibrationControls();
        onHideLevelPicker();
        onNotActiveBuildingInHighZoom();
    }

    @Override
    public void updateSubscribers(@Nullable DoneListener callback) {
        // One counter is shared by both fragments and is built with both references, even when one
        // is null and therefore not updated.
        CountdownDoneListener counter = new CountdownDoneListener(callback, infoViewFragment, levelViewFragment);
        if (infoViewFragment != null) {
            infoViewFragment.update(counter);
        }
        if (levelViewFragment != null) {
            levelViewFragment.update(counter);
        }
    }

    /**
     * No-op before the map is ready. Otherwise it refreshes with the current camera and consumes
     * any pending search callback.
     */
    @Override
    public void reloadMap() {
        if (mMap != null) {
            onRefresh(mMap.getCameraPosition());
        }
    }

    @Override
    public void moveToCoordinate(LatLng coordinate) {
        // Always zooms to 13 over 100 ms, keeping bearing and tilt.
        CameraPosition.Builder builder = new CameraPosition.Builder(mMap.getCameraPosition()).target(coordinate).zoom(13);
        CameraUpdate newCameraPosition = CameraUpdateFactory.newCameraPosition(builder.build());
        cameraManager.animateCamera(newCameraPosition, 100);
    }

    @Override
    public void animateToInside(Level building) {
        CameraUpdate newCameraPosition = createBuildingCenterCameraUpdate(building);
        cameraManager.animateCamera(newCameraPosition);
    }

    @Override
    public void centerViewInCoordinate(LatLng position, boolean tilt) {
        // Tilt is 40 when requested, otherwise 2, and zoom is at least 18. The presenter hears
        // floor change 0 with true when the animation finishes and with false when it is
        // interrupted.
        float tiltValue = tilt ? CAMERA_TILT : CAMERA_TILT_DEFAULT;
        CameraPosition.Builder builder = new CameraPosition.Builder(mMap.getCameraPosition())
                .target(position)
                .zoom(Math.max(mMap.getCameraPosition().zoom, CAMERA_CENTER_ZOOM))
                .tilt(tiltValue);
        CameraUpdate newCameraPosition = CameraUpdateFactory.newCameraPosition(builder.build());
        cameraManager.animateCamera(newCameraPosition, 100, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                mapViewPresenter.notifyFloorChanged(0, true);
            }

            @Override
            public void onCancel() {
                mapViewPresenter.notifyFloorChanged(0, false);
            }
        });
    }

    @Override
    public void transitionFromLocationDisplayToLocationDisplayInBuildingDisplay(
            LegacyMapStub currentLocationDisplay, Location location, Level building, boolean shouldCenter
    ) {
        googleMapBuildingDisplayFromBuildingID(building).setMapState(building);
    }


    @Override
    public void transitionFromLevelDisplayToLevelDisplayInBuildingDisplay(
            LevelDisplay fromLevel,
            Level building
    ) {
        // Stores the level id as a string, which showUserMarker compares with each location's
        // floor identifier.
        applicationState.setSelectedFloorId(String.valueOf(fromLevel.levelId));

        BuildingMapController display = googleMapBuildingDisplayFromBuildingID(building);
        display.setMapState(building);
        display.refreshFloor(mMap, clusterManager, cameraManager);

        // In the paused state the floor overlay is replaced and all overlays are redrawn after the
        // floor refresh.
        if (mapViewPresenter.isPausedState()) {
            display.removeFloorOverlay();
            display.refreshOverlays(mMap);
        }
        NavigationRouteState routeState = applicationState.getCurrentSession();
        // Redraws the active route only when its closest point belongs to this building.
        if (routeState != null &&
                routeState.getClosestPoint().getBuildingIdentifier().equals(String.valueOf(building.buildingId))) {
            showRoute(routeState);
        }
    }

    @Override
    public void reloadBuilding(Level building, @Nullable DoneListener callback) {
        // Creates the controller if the building has none yet.
        BuildingMapController display = googleMapBuildingDisplayFromBuildingID(building);
        // Restore map state.
        display.setMapState(building);
        // The floor is redrawn when the building changed, or when it is in view at high zoom (its
        // floors may only now have loaded). Pending deep links are cancelled and the callback runs
        // in every case.
        if (building.isChanged() || building.wasInside && building.previousZoomState == Level.VisibilityLevel.HIGHT) {
            display.updateFloor(mMap, clusterManager, cameraManager);
            NavigationRouteState routeState = applicationState.getCurrentSession();
            if (routeState != null &&
                    routeState.getClosestPoint().getBuildingIdentifier().equals(String.valueOf(building.buildingId))) {
                showRoute(routeState);
            }
        }
        showPoiAction.cancelPending();
        if (callback != null) {
            callback.onDone();
        }
    }

    /**
     * Register any private implementation that the library uses to customize its functionality.
     *
     * @param privateExtensions - Collection of functions implementing the private library components.
     */

    public void setLibraryPrivateExtensions(PrivateExtensions privateExtensions) {
        // Before onViewCreated the extensions are only stored and applied later through the
        // deferred callback; afterwards they are applied at once.
        this.libraryPrivateExtensions = privateExtensions;
        if (mThisActivity == null) {
            onActivityCreatedCallback = this::setLibraryPrivateExtensionsImpl;
        } else {
            setLibraryPrivateExtensionsImpl();
        }
    }

    @Override
    public void setMapLogoRespect(boolean modifyTranslation) {
        // True reserves bottom padding for the POI view; false removes all padding.
        if (modifyTranslation) {
            setMapPaddingToGoogleLogoPoiView();
        } else {
            setMapPaddingToZero();
        }
    }

    @Override
    public void onActiveBuildingChangeInHighZoom() {
        // Padding is added only when the info view exists and the tilt feature flag is enabled.
        if (infoViewFragment != null) {
            if (MapFeatureFlags.getInstance().isTiltEnabled()) {
                setMapPaddingToGoogleLogoPoiView();
            }
        }
    }

    @Override
    public void onNotActiveBuildingInHighZoom() {
        setMapPaddingToZero();
    }

    @Override
    public void onShowLevelPicker() {
        if (levelViewFragment != null) {
            levelViewFragment.show();
        }
    }

    @Override
    public void onHideLevelPicker() {
        if (levelViewFragment != null) {
            levelViewFragment.hide();
        }
    }

    @Override
    public void showPositioningButton() {
        if (positioningViewFragment != null) {
            // Pending transactions are flushed first so this fade transaction is applied after
            // earlier hide or show commits. The info view's bottom margin is then recomputed.
            getChildFragmentManager().executePendingTransactions();
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .show(positioningViewFragment)
                    .commitAllowingStateLoss();
            if (infoViewFragment != null) {
                infoViewFragment.setMarginBottom();
            }
        }
    }

    @Override
    public void hidePositioningButton() {
        if (positioningViewFragment != null) {
            getChildFragmentManager().executePendingTransactions();
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .hide(positioningViewFragment)
                    .commitAllowingStateLoss();
            if (infoViewFragment != null) {
                infoViewFragment.setMarginBottom();
            }
        }
    }

    @Override
    public void showCalibrationPoints(Level buildingDisplay, LatLng calibrationPoints) {
        // Only cached buildings draw calibration points; the state is updated before the location
        // update is drawn.
        BuildingMapController display = findGoogleMapBuildingDisplayFromBuildingID(buildingDisplay.buildingId);
        if (display != null) {
            display.setMapState(buildingDisplay);
            display.onLocationUpdate(mMap, cameraManager, calibrationPoints);
        }
    }

    @Override
    public void hideCalibrationPoints(Level buildingDisplay) {
        BuildingMapController display = findGoogleMapBuildingDisplayFromBuildingID(buildingDisplay.buildingId);
        // Clears the trail and the floor overlay, then redraws the remaining overlays.
        if (display != null) {
            display.clearUserTrail();
            display.removeFloorOverlay();
            display.refreshOverlays(mMap);
        }
    }

    @Override
    public void showCalibrationHistory(Level building) {
        // Unlike the other calibration methods, this one creates the controller when the building
        // is not cached.
        BuildingMapController display = findGoogleMapBuildingDisplayFromBuildingID(building.buildingId);
        if (display == null) {
            display = googleMapBuildingDisplayFromBuildingID(building);
        }
        display.refreshOverlays(mMap);
    }

    @Override
    public void hideCalibrationHistory(Level buildingDisplay) {
        BuildingMapController display = findGoogleMapBuildingDisplayFromBuildingID(buildingDisplay.buildingId);
        if (display != null) {
            display.removeFloorOverlay();
        }
    }

    @Override
    public void removeLastCalibrationPoint(Level buildingDisplay) {
        BuildingMapController display = findGoogleMapBuildingDisplayFromBuildingID(buildingDisplay.buildingId);
        if (display != null) {
            display.refreshOverlays(mMap);
        }
    }

    @Override
    public void showToolbar() {
        // Skipped while finishing; showing the search view also tells the settings view that
        // search started.
        if (searchViewFragment != null && !isFinishing()) {
            searchViewFragment.showSearchFragment();
            settingsViewFragment.onSearchStarted();
        }
    }

    @Override
    public void hideToolbar() {
        if (searchViewFragment != null) {
            searchViewFragment.hideSearchFragment();
            settingsViewFragment.onSearchDismissed();
        }
    }

    /**
     * Provider 0 selects a Google base map: type 0 normal, 1 hybrid, 2 satellite, and any other
     * type leaves the map type unchanged. Provider 1 hides the base map and adds a custom tile
     * overlay. The old overlay is removed first in every case.
     */
    @Override
    public void changeMapView(int mapProviderType, int mapType) {
        if (mTileOverlay != null)
            mTileOverlay.remove();
        switch (mapProviderType) {
            case 0:
                switch (mapType) {
                    case 0:
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        break;
                    case 1:
                        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        break;
                    case 2:
                        mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        break;
                }
                break;
            case 1:
                mMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                TileProvider provider = mapProvider.getProvider(mapType);
                mTileOverlay = mMap.addTileOverlay(new TileOverlayOptions().tileProvider(provider));
                break;
        }
    }

    @Override
    public void changeViewType(boolean viewRealBuilding) {
        // Before the map is ready, fixed zooms are used: 14 when returning to the real building
        // view, 18 when calibration is requested.
        if (mMap == null) {
            if (viewRealBuilding) {
                mapViewPresenter.onCalibrationCancelled(14);
            } else {
                mapViewPresenter.onCalibrationRequested(18);
            }
            return;
        }
        CameraPosition currentPosition = mMap.getCameraPosition();
        if (currentPosition == null) {
            return;
        }
        if (viewRealBuilding) {
            mapViewPresenter.onCalibrationCancelled(currentPosition.zoom);
        } else {
            mapViewPresenter.onCalibrationRequested(currentPosition.zoom);
        }
    }

    @Override
    public void showSearchResult(Level toDisplay, @Nullable DoneListener callback) {
        // The controller is prepared before the map check, so its state is updated even when the
        // camera cannot move.
        BuildingMapController display = googleMapBuildingDisplayFromBuildingID(toDisplay);
        display.setMapState(toDisplay);
        display.hideUserMarker(toDisplay.center, clusterManager);
        // Without a map a toast is shown and the callback is never stored, so it will not run.
        if (mMap == null) {
            Toast.makeText(mThisActivity, R.string.zaltaren_map_not_reay_please_wait, Toast.LENGTH_LONG).show();
            return;
        }
        CameraUpdate newCameraPosition = createBuildingCenterCameraUpdate(toDisplay);
        // The callback waits for the camera-idle event after the move, where onRefresh passes it
        // on and clears it.
        buildingsSubscribersCallback = callback;
        mMap.moveCamera(newCameraPosition);
    }

    @Override
    public void limitMapToThisBuilding(@Nullable Level building) {
        if (mMap == null)
            return;
        // Previous limits are removed first, so a null building only lifts them.
        mMap.resetMinMaxZoomPreference();
        mMap.setLatLngBoundsForCameraTarget(null);
        if (building != null) {
            LatLngBounds mapBounds = MapUtils.toPolygonBounds(building);
            mMap.setLatLngBoundsForCameraTarget(mapBounds);
            // The current zoom becomes the minimum, so the user cannot zoom out past the view at
            // the moment of limiting.
            float minimumZoom = mMap.getCameraPosition().zoom;
            mMap.setMinZoomPreference(minimumZoom);
        }
    }

    @Override
    public void restoreMapView(float zoom, LatLng center) {
        // fromLatLngZoom sets bearing and tilt to zero, so only center and zoom are restored.
        CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(center, zoom);
        if (mMap != null) {
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    @Override
    public void redisplayOnMode(boolean calibrating) {
        if (mMap == null) return;
        CameraPosition cameraPosition = mMap.getCameraPosition();
        if (cameraPosition == null) return;
        // Only zooms above 14 are affected: at 14 nothing changes, at 14.5 every active controller
        // has navigation disabled while calibrating and enabled otherwise.
        boolean largeZoom = cameraPosition.zoom > 14;

        if (!largeZoom) return;
        List<BuildingMapController> visible = displayedBuildings();

        if (visible.isEmpty()) return;
        for (BuildingMapController display : visible) {
            display.setNavigationEnabled(!calibrating);
        }
    }

    @Override
    public void centerMapOnPoiSelected(int buildingId, int poiId) {
        // No-op when the building has no cached controller.
        BuildingMapController buildingMapDisplay = findGoogleMapBuildingDisplayFromBuildingID(buildingId);
        if (buildingMapDisplay != null) {
            buildingMapDisplay.updateCamera(poiId, cameraManager);
        }
    }

    @Override
    public void centerOn(Level level) {
        BuildingMapController display = findGoogleMapBuildingDisplayFromBuildingID(level.buildingId);
        if (display != null) {
            display.setMapState(level);
            // Moves the target only, keeping zoom, bearing and tilt.
            CameraUpdate newCameraPosition = CameraUpdateFactory.newLatLng(level.center);
            cameraManager.animateCamera(newCameraPosition);
        }

        // The padding applies even when the building was not cached and the camera did not move.
        if (MapFeatureFlags.getInstance().isTiltEnabled()) {
            setMapPaddingToGoogleLogoPoiView();
        }
    }

    @Override
    public void onBuildingMarkerDeselected() {
        setMapPaddingToZero();
    }

    @Override
    public void stopGPSLocation() {
    }

    @Override
    public void changeIfUserLogged(String username) {
        changeTextIfUserLogged(username);
    }

    @Override
    public void handlePoiSelection(boolean hasFloorChanged, int selectedPoi, int buildingAtBottom) {
        // No-op for uncached buildings; the controller decides how the selected POI and floor
        // change update navigation.
        BuildingMapController gmb = findGoogleMapBuildingDisplayFromBuildingID(buildingAtBottom);
        if (gmb != null) {
            gmb.updateNavigation(hasFloorChanged, selectedPoi);
        }
    }

    @Override
    public void showCustomPoiToRoute(int locationId, int buildingID, LatLng coordinate) {
        BuildingMapController display = findGoogleMapBuildingDisplayFromBuildingID(buildingID);
        if (display != null) {
            display.addRouteMarker(locationId, coordinate, mMap);
        }
    }

    @Override
    public void hideCustomPoi(int buildingID) {
        BuildingMapController display = findGoogleMapBuildingDisplayFromBuildingID(buildingID);
        if (display != null) {
            display.resetNavigation();
        }
    }

    @Override
    public void updateCustomSavedPoi(int buildingID) {
        BuildingMapController display = findGoogleMapBuildingDisplayFromBuildingID(buildingID);
        if (display != null) {
            display.updateRoute(clusterManager);
        }
    }

    @Override
    public void showRouteForBuilding(Level displayedBuilding) {
        BuildingMapController display = findGoogleMapBuildingDisplayFromBuildingID(displayedBuilding.buildingId);
        // Expects a cached controller for the building.
        display.setMapState(displayedBuilding);
        display.onMapChanged(mMap);
    }

    @Override
    public void hideRouteAtBuilding(Level building) {
        // The session is cleared before the controller resets its route drawing.
        applicationState.clearCurrentSession();
        // Reset map
        BuildingMapController display = findGoogleMapBuildingDisplayFromBuildingID(building.buildingId);
        display.setMapState(building);
        display.clearRouteState();

        // Reset camera tilt
        CameraPosition cp = mMap.getCameraPosition();
        // Tilts to 0, not to CAMERA_TILT_DEFAULT as updateCameraTilt does.
        CameraPosition newCp = new CameraPosition.Builder(cp).tilt(0f).build();
        cameraManager.animateCamera(CameraUpdateFactory.newCameraPosition(newCp));

    }

    /**
     * Callback for the result from requesting permissions.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Looks only at the coarse-location entry: a denial shows a toast, and the loop stops at
        // that entry either way.
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(mThisActivity, R.string.zaltaren_toast_location_permission, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Re-checks location permissions whenever the Google API client connects.
        checkPermissions();
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        // Same snippet parsing as cluster item clicks, so building-floor-POI snippets and floor-id
        // snippets behave alike.
        return onMapMarkerClick(marker.getSnippet());
    }

    @Override
    public void onSearchOpened() {
        // Opening search tells the settings view onSearchDismissed and closing tells it
        // onSearchStarted, the same pairing hideToolbar and showToolbar use.
        settingsViewFragment.onSearchDismissed();
    }

    @Override
    public void onSearchClosed() {
        settingsViewFragment.onSearchStarted();
    }

    @Override
    public void onMapLongClick(final LatLng latLng) {
        // Fake-location mode replaces direct handling with the debug menu, whose first item still
        // runs the normal handling.
        if (!prefs.isUseFakeLocations()) {
            handleOnMapLongClick(latLng);
        } else {
            handleLongPressWithUseFakeLocations(latLng);
        }
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        // Stored for the move and idle listeners installed in onMapReady.
        reasonWhyCameraMoved = reason;
    }

    @Override
    public void showCalibrationControls() {
        if (calibrationViewFragment != null) {
            calibrationViewFragment.showCalibrationControls();
        }
    }

    @Override
    public void hideCalibrationControls() {
        if (calibrationViewFragment != null) {
            calibrationViewFragment.hideCalibrationControls();
        }
    }

    @Override
    public void buildingPositioning() {
        // Presses the positioning button, then refreshes the calibration module and sets its
        // calibration view to not shown.
        positioningViewFragment.handlePositioningButtonClick();
        if (calibrationViewFragment != null) {
            calibrationViewFragment.updateCalibration();
            calibrationViewFragment.showCalibration(false);
        }
    }

    @Override
    public void buildingCalibrating() {
        // Reuses the single toast to report that calibration is already running and hides
        // positioning.
        messages.setText(R.string.zaltaren_already_calibrating);
        messages.show();
        positioningViewFragment.hidePositioning();
        if (calibrationViewFragment != null) {
            calibrationViewFragment.updateCalibration();
            calibrationViewFragment.showCalibration(false);
        }
    }

    @Override
    public void onActiveBuildingChange(@Nullable String buildingId) {
        // Re-binds the action interfaces so those that take the current building get the new one.
        notifyPendingActionsInterfaceCallbacks();
    }

    @Override
    public void onNoActiveBuilding() {
        // Do nothing.
    }


    public interface OnActivityCreatedCallback {
        void onActivityCreated();
    }


    ///// Pending Actions implementations

    /**
     * Get an instance of BuildingsActionsInterface.
     *
     * @param callback Asynchronous callback with the instance.
     */
    public void getBuildingsActionsInterface(Callback<BuildingsActionsInterface> callback) {
        // The public getters hand the callback to actionsManager with the current map. Only search
        // and route also pass the repository's current building, while the automatic binding
        // passes it for positioning as well.
        actionsManager.bind(BuildingsActionsInterface.class, mapViewPresenter, callback, mMap);
    }


    /**
     * Get an instance of GetMeThereView.
     *
     * @param callback Asynchronous callback with the instance.
     */
    public void getPoisActionsInterface(Callback<GetMeThereView> callback) {
        actionsManager.bind(GetMeThereView.class, poiPresenter, callback, mMap);
    }

    /**
     * Get an instance of DisplayListener.
     *
     * @param callback Asynchronous callback with the instance.
     */
    public void getSearchActionsInterface(Callback<DisplayListener> callback) {
        actionsManager.bind(DisplayListener.class, searchPresenter, callback, mMap, BuildingRepository.getInstance().getCurrentBuilding());
    }

    /**
     * Get an instance of PositioningButtonCallback.
     *
     * @param callback Asynchronous callback with the instance.
     */
    public void getPositioningActionsInterface(Callback<PositioningButtonCallback> callback) {
        actionsManager.bind(PositioningButtonCallback.class, positioningPresenter, callback, mMap);
    }

    /**
     * Get an instance of LevelPickerListener.
     *
     * @param callback Asynchronous callback with the instance.
     */
    public void getFloorsActionsInterface(Callback<LevelPickerListener> callback) {
        actionsManager.bind(LevelPickerListener.class, levelPresenter, callback);
    }

    /**
     * Get an instance of RouteActionsInterface.
     *
     * @param callback Asynchronous callback with the instance.
     */
    public void getRouteActionsInterface(Callback<RouteActionsInterface> callback) {
        actionsManager.bind(RouteActionsInterface.class, routePresenter, callback, mMap, BuildingRepository.getInstance().getCurrentBuilding());
    }

    /**
     * Get an instance of InfoViewActionsInterface.
     *
     * @param callback Asynchronous callback with the instance.
     */
    public void getInfoViewActionsInterface(Callback<InfoViewActionsInterface> callback) {
        actionsManager.bind(InfoViewActionsInterface.class, infoViewPresenter, callback, mMap);
    }

    /**
     * Draws the GeofenceApi on the map with the color that you want.
     *
     * @param geofencesColor A hash that indicates the color for each GeofenceApi.
     */
    public void drawColorGeofences(Map<Integer, List<Geofence>> geofencesColor) {
        // Returns without drawing when there is no current building or the geofences belong to
        // another building, as determined by the geofence locator.
        BuildingState state = BuildingRepository.getInstance().getCurrentBuilding();
        GeofenceLocator geofenceLocator = new GeofenceLocator();
        if (state == null || !state.building.getIdentifier().equals(geofenceLocator.findBuildingIdentifier(geofencesColor))) {
            return;
        }
        BuildingMapController display = findGoogleMapBuildingDisplayFromBuildingID(state.buildingId);
        // Geofences are grouped by the current building's floors and drawn for the displayed
        // floor, and only when that building's controller is cached.
        if (display != null) {
            display.setGeofencesByFloor(geofenceLocator.groupByFloor(geofencesColor, state.getFloorList()));
            display.drawGeofencesForFloor(mMap);
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.NONE)
    public UserLocationMarker getUsermarker() {
        return usermarker;
    }

    @Override
    public void onComputePosition() {

    }

    @Override
    public void onUserNotInBuilding() {

    }

    @Override
    public void onLocationUpdate(Location location) {

    }

    @Override
    public void positioningModuleStartReloadPositioningData() {

    }

    @Override
    public void positioningModuleDidCenteredBuilding(BuildingState buildingState) {

    }

    @Override
    public void positioningModuleDidStopPositioningInBuilding(@Nullable BuildingState buildingState) {

    }

    @Override
    public void positioningModuleDidStartPositioningInBuilding(BuildingState buildingState) {
        // The service starts only when the safety-distance preference is enabled;
        // onPositioningStopped stops it unconditionally.
        if (prefs.isCheckSafetyDistance()) {
            SocialDistanceNotificationService.startSocialDistanceService(getActivity());
        }
    }

    @Override
    public void onPositioningStopped() {
        SocialDistanceNotificationService.stopSocialDistanceService(getActivity());
    }

    @Override
    public void setBuildingDisplayInGoogleMapBuildingDisplay(Level level) {
        // Creates the controller if needed and stores the level as its state, without drawing
        // anything.
        googleMapBuildingDisplayFromBuildingID(level).setMapState(level);
    }
}
