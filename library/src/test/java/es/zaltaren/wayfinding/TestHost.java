/*
 * Builds the host environment the tests run against: resetProcessState first puts the library's
 * singletons and static slots back to a fresh start, then the constructor creates a real activity,
 * installs the map host and creates the library on the activity's container with a listener that
 * records results. loaded() adds the load call and waits for the answer. The remaining helpers
 * drive the device and the clock: the idle methods advance the main looper, and the others set
 * permissions, GPS, the positioning binder, simulated walks and copies of the sample server on
 * disk. Every wait is capped, so a condition that never holds ends in a later assertion failing
 * rather than a hang.
 */
package es.zaltaren.wayfinding;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import com.google.android.gms.maps.model.LatLng;

import es.zaltaren.maps.internal.ActionCallbackRegistry;
import es.zaltaren.maps.internal.ActiveBuildingManager;
import es.zaltaren.maps.internal.ActiveSessionHolder;
import es.zaltaren.maps.internal.Analytics;
import es.zaltaren.maps.internal.BitmapCache;
import es.zaltaren.maps.internal.BuildingRepository;
import es.zaltaren.maps.internal.BuildingStore;
import es.zaltaren.maps.internal.CommunicationHolder;
import es.zaltaren.maps.internal.FeatureFlags;
import es.zaltaren.maps.internal.ForegroundTracker;
import es.zaltaren.maps.internal.IdTracker;
import es.zaltaren.maps.internal.LocationTracker;
import es.zaltaren.maps.internal.LocationProvider;
import es.zaltaren.maps.internal.MapFeatureFlags;
import es.zaltaren.maps.internal.MapSdkState;
import es.zaltaren.maps.internal.MapState;
import es.zaltaren.maps.internal.NavigationController;
import es.zaltaren.maps.library.R;
import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.communication.CommunicationManager;
import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.location.LocationManager;
import es.zaltaren.sdk.model.cartography.BuildingInfo;
import es.zaltaren.sdk.utils.Handler;
import es.zaltaren.sdk.v1.ZaltarenService;
import es.zaltaren.standin.maps.MapHostStandIn;
import es.zaltaren.standin.maps.StandInMap;

/**
 * A host app as the tests need one: an activity with a container, the map host stand-in installed
 * (as Play services would be on a device), settings pointing at the sample server folder, and the
 * library loaded into the container through its public API.
 */
public class TestHost {

    /** The sample dashboard server folder shipped with the example. */
    public static final String SERVER = new File("../example/server").getAbsoluteFile().toURI().toString();

    public final ActivityController<HostActivity> controller;
    public final HostActivity activity;
    public final ZaltarenMapsLibrary library;
    /** What the host's ZaltarenMapsListener received: "onSuccess" or "onError <code>". */
    public final List<String> results = new ArrayList<>();

    /**
     * The theme is applied before super.onCreate, as AppCompat needs. The container gets a
     * generated id so the library can place its fragment by id.
     */
    public static class HostActivity extends AppCompatActivity {
        FrameLayout container;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.zaltaren_Theme_NoActionBar);
            super.onCreate(savedInstanceState);
            container = new FrameLayout(this);
            container.setId(View.generateViewId());
            setContentView(container);
        }
    }

    public static LibrarySettings settings() {
        LibrarySettings settings = new LibrarySettings();
        // A fixed account and key pair. Every settings built here, twoBuildingSettings included,
        // shares it and differs only in the dashboard URL.
        settings.setApiKey("host@example.com", "test-api-key");
        settings.setDashboardUrl(SERVER);
        return settings;
    }

    /**
     * Puts the process-wide state back as a fresh app starts with it: under Maven all test classes
     * share one JVM, and the library's singletons (and the stand-ins' static slots) outlive each
     * test. Every TestHost calls it; tests that build their own activity call it first.
     */
    public static void resetProcessState() {
        FeatureFlags.getInstance().setEnabled(false);
        MapFeatureFlags flags = MapFeatureFlags.getInstance();
        flags.zoomEnabled = true;
        flags.rotationEnabled = true;
        flags.labelsEnabled = true;
        flags.tiltEnabled = true;
        // Every field here is set back to the value a fresh process would start with. A new test
        // therefore never sees a building, session, navigation or listener left over from an
        // earlier test.
        ActiveBuildingManager.getInstance().activeBuildingId = null;
        ActiveBuildingManager.getInstance().listeners.clear();
        BuildingRepository repository = BuildingRepository.getInstance();
        repository.clear();
        repository.listeners.clear();
        repository.remoteSource = null;
        repository.mapConfig = null;
        repository.buildingsFilter.lastList = null;
        repository.geofenceStore.byBuilding.clear();
        BuildingStore.buildings.clear();
        MapState state = MapState.getInstance();
        state.mode = 0;
        state.busy = false;
        state.currentSession = null;
        // "-1" is the selected floor value a fresh MapState is put back to.
        state.selectedFloorId = "-1";
        state.active = false;
        NavigationController navigation = NavigationController.getInstance();
        navigation.progressSource = null;
        navigation.active = false;
        navigation.listener = null;
        navigation.routeId = 0;
        navigation.navigationManager = null;
        navigation.directionsManager = null;
        navigation.requestCustomizer = null;
        navigation.settings = null;
        navigation.outsideRoute = false;
        // The provider is reset before the tracker is rebuilt around it, so the new tracker wraps
        // the cleared provider.
        LocationProvider.getInstance().reset();
        LocationTracker.INSTANCE = new LocationTracker(LocationProvider.getInstance());
        Analytics.instance = null;
        Analytics.enabled = true;
        ActiveSessionHolder.session = null;
        ActionCallbackRegistry.instance = null;
        IdTracker.instance = null;
        CommunicationHolder.getInstance().session = null;
        ForegroundTracker.instance = null;
        MapSdkState.receiver = null;
        MapSdkState.reset();
        BitmapCache.getInstance().clear();
        SocialDistanceNotificationService.selfInstance = null;
        CommunicationManager.setLicenceExpired(false);
        MapHostStandIn.reset();
        // Runs last, after the caches and singletons are cleared, so providers that start
        // libraries do so against clean state.
        startContentProviders();
    }

    /**
     * Creates the content providers that the merged manifest declares (Picasso's, which starts
     * Picasso), as a device does when the app starts; Robolectric does not.
     */
    public static void startContentProviders() {
        Context app = RuntimeEnvironment.getApplication();
        try {
            for (ProviderInfo provider : app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                // Each declared provider class is loaded by name and set up under its own
                // authority. A name that cannot be loaded turns into an AssertionError, so the
                // setup fails loudly.
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public TestHost(LibrarySettings settings) {
        // Reset has to come before the activity is built, or the new activity and the library
        // would attach to the previous test's singletons.
        resetProcessState();
        controller = Robolectric.buildActivity(HostActivity.class).setup();
        activity = controller.get();
        // The map host is installed before the library is created, so the maps the library asks
        // for go to this host and map() can reach them.
        MapHostStandIn.install(activity);
        library = new ZaltarenMapsLibrary(activity.container.getId(), activity, settings);
        // The listener is in place before load() is ever called, so no result can arrive
        // unrecorded.
        library.setZaltarenMapsListener(new ZaltarenMapsListener() {
            @Override
            public void onSuccess() {
                results.add("onSuccess");
            }

            @Override
            public void onError(int errorCode) {
                results.add("onError " + errorCode);
            }
        });
    }

    /** Loads the library with the sample server and waits for its answer. */
    public static TestHost loaded() {
        return loaded(settings());
    }

    /** Loads the library with these settings and waits for its answer. */
    public static TestHost loaded(LibrarySettings settings) {
        TestHost host = new TestHost(settings);
        host.library.load();
        // Waits at most 10 s of looper time for the first result. It does not check which result
        // came, so callers read results to tell "onSuccess" from "onError <code>"; after a timeout
        // the list is still empty.
        host.idleUntil(() -> !host.results.isEmpty());
        return host;
    }

    /**
     * Settings for a copy of the sample server with a second building beside building "1", both in
     * the opening view: building "2", "Warehouse", 50 x 50 m about 300 m to the south-east, with one
     * floor "20" (the plan of floor "10") and the POI "Shelf 12" ("200") on it.
     */
    public static LibrarySettings twoBuildingSettings(File folder) throws IOException {
        File server = copyOfSampleServer(folder);
        Path buildings = new File(server, "buildings.json").toPath();
        String json = new String(Files.readAllBytes(buildings), StandardCharsets.UTF_8);
        // Cuts the file just before its last ']' and appends the new building plus a closing
        // bracket. This relies on buildings.json being a single top-level array.
        json = json.substring(0, json.lastIndexOf(']')) + ", {\"id\": \"2\", \"name\": \"Warehouse\","
                + " \"center\": {\"lat\": 40.4150, \"lng\": -3.7010}, \"width\": 50.0, \"height\": 50.0}]";
        Files.write(buildings, json.getBytes(StandardCharsets.UTF_8));
        File second = new File(server, "buildings/2");
        // mkdirs returns false when the directory already exists, so each call needs a folder that
        // holds no earlier copy with building 2.
        assertTrue(second.mkdirs());
        // Floor 20 reuses floor 10's plan image under the new name.
        Files.copy(new File(server, "buildings/1/floor_10.png").toPath(), new File(second, "floor_20.png").toPath());
        Files.write(new File(second, "floors.json").toPath(),
                "[{\"id\": \"20\", \"name\": \"Warehouse floor\", \"level\": 0, \"map\": \"floor_20.png\"}]"
                        .getBytes(StandardCharsets.UTF_8));
        Files.write(new File(second, "pois.json").toPath(), ("[{\"id\": \"200\", \"name\": \"Shelf 12\","
                + " \"category\": \"services\", \"floor_id\": \"20\", \"x\": 20.0, \"y\": 20.0}]")
                .getBytes(StandardCharsets.UTF_8));
        LibrarySettings settings = settings();
        settings.setDashboardUrl(server.toURI().toString());
        return settings;
    }

    /** A copy of the sample server folder in into/server, for a test that changes one of its files. */
    public static File copyOfSampleServer(File into) throws IOException {
        Path from = new File("../example/server").toPath();
        Path to = new File(into, "server").toPath();
        try (Stream<Path> paths = Files.walk(from)) {
            // Files.walk lists each directory before its contents, so Files.copy creates each
            // directory before the files copied into it. The root itself relativizes to an empty
            // path and becomes into/server.
            for (Path path : (Iterable<Path>) paths::iterator) {
                Files.copy(path, to.resolve(from.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return to.toFile();
    }

    /** Ends the device's walk and any positioning still running, so that the next test starts without them. */
    public void stopDevice() {
        // A null walk stops the simulated movement before positioning is stopped.
        LocationManager.simulateWalk(null);
        // stopPositioning is only called while the tracker runs, and idle() lets the stop work run
        // before the next test.
        if (LocationTracker.getInstance().isRunning()) {
            library.stopPositioning();
            idle();
        }
    }

    /** The view's bounds in the window. */
    public static Rect inWindow(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Example: a 100 x 40 view at window position (10, 20) gives Rect(10, 20, 110, 60).
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** The building's detail (floors, POIs) as the SDK hands it to the library. */
    public BuildingInfo buildingInfo(String buildingId) {
        List<BuildingInfo> info = new ArrayList<>();
        // Success adds the result to the list and failure adds nothing. If nothing arrives within
        // the 10 s wait, info.get(0) throws IndexOutOfBoundsException.
        ZaltarenSdk.communicationManager().fetchBuildingInfo(buildingId, new Handler<BuildingInfo>() {
            @Override public void onSuccess(BuildingInfo result) { info.add(result); }
            @Override public void onFailure(Error error) { }
        });
        idleUntil(() -> !info.isEmpty());
        return info.get(0);
    }

    public void idle() {
        // Runs only the tasks already due and does not move the clock forward, so delayed work
        // stays queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run, half a second at a time, until the condition holds (ten seconds at most). */
    public void idleUntil(java.util.function.BooleanSupplier condition) {
        // The condition is checked before each step, so one that already holds costs no time. At
        // most 20 steps of 500 ms run, i.e. 10 s of looper time, and a timeout ends silently.
        for (int i = 0; i < 20 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Like idleUntil, for what background threads finish (android-maps-utils draws POI markers from
     * its own threads): between looper runs it also gives them a little real time; ten seconds at
     * most.
     */
    public void idleUntilDrawn(java.util.function.BooleanSupplier condition) {
        // The limit is wall-clock time, not looper time, because the work waited for runs on real
        // threads.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            // Each round moves the looper 100 ms and then sleeps 10 ms of real time, so the
            // background threads can run and post their results.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the wait ends early, leaving the caller to
                // find the condition unmet.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The device's positioning service: binding ZaltarenService hands back its ground-truth binder. */
    public void bindGroundTruthService() {
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, ZaltarenService.class), new ZaltarenService.GroundTruthBinder());
    }

    /** The user has granted the given permissions (default: fine and coarse location). */
    public void grantLocation(String... permissions) {
        // With no arguments, grants both fine and coarse location.
        shadowOf(activity.getApplication()).grantPermissions(permissions.length > 0 ? permissions
                : new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
    }

    /** Turns the device's GPS location provider on or off. */
    public void setGps(boolean enabled) {
        // Uses the fully qualified platform LocationManager, because the imported LocationManager
        // is the SDK's simulated walk.
        shadowOf((android.location.LocationManager) activity.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, enabled);
    }

    /**
     * Taps the map once, away from the sample building; the first tap turns the library's feature flag on
     * (MapViewPresenter.onMapClicked), which geofences, events, real time and the throttling help need.
     */
    public void tapMapToEnableFeatures() {
        // (40.5, -3.5) lies well away from the sample building at about (40.4168, -3.7038), so the
        // tap hits no building marker.
        map().clickMap(new LatLng(40.5, -3.5));
    }

    public StandInMap map() {
        // Returns the map most recently created through the installed host, i.e. the one the
        // current library uses.
        return MapHostStandIn.lastMap();
    }
}
