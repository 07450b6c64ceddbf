/*
 * Covers starting and stopping positioning through the library and its positioning button, and how
 * the positioning request is built. newHost records every location, not-in-building and stop
 * callback as a string in events. load() reuses an existing host, so a test may add listeners
 * before loading. Each test then drives starts, stops, simulated walks and lifecycle changes, and
 * reads events together with the LocationTracker singleton. Several tests serve two buildings, or
 * a disposable copy of the sample server, from a temporary folder, and the device is stopped after
 * every test.
 */
package es.zaltaren.maps.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import es.zaltaren.maps.library.R;
import es.zaltaren.maps.library.ui.customview.SensorInfo;
import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.location.ExternalLocation;
import es.zaltaren.sdk.location.LocationManager;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.wayfinding.LibrarySettings;
import es.zaltaren.wayfinding.OnLoadBuildingsListener;
import es.zaltaren.wayfinding.OnLocationChangeListener;
import es.zaltaren.wayfinding.TestHost;

/**
 * Job 25: startPositioning() / (Building) / (String id), the positioning button with its gates,
 * stopPositioning(), the request from the preferences or the remote config, SDK errors.
 */
@RunWith(RobolectricTestRunner.class)
public class PositioningStartStopTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TestHost host;
    /**
     * Holds strings such as "location 1/10", "not in building" and "stopped", in the order the
     * listener heard them.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * A location in building "1", floor "10", which the tests walk to.
     */
    private static final ExternalLocation AT_RECEPTION =
            new ExternalLocation("1", "10", new Coordinate(40.4168, -3.7038), 3f, null);

    /** A host whose device delivers the positioning service's binder, as a device does. */
    private TestHost newHost(LibrarySettings settings) {
        host = new TestHost(settings);
        host.library.setOnLocationChangeListener(new OnLocationChangeListener() {
            @Override
            public void onLocationChanged(Location location) {
                events.add("location " + location.getBuildingIdentifier() + "/" + location.getFloorIdentifier());
            }

            @Override
            public void onUserNotInBuilding() {
                events.add("not in building");
            }

            @Override
            public void onPositioningStopped() {
                events.add("stopped");
            }
        });
        host.bindGroundTruthService();
        return host;
    }

    private void load(LibrarySettings settings) {
        // Creating the host only when none exists lets a test call newHost first and set more
        // listeners on it, as the building-start test does.
        if (host == null) {
            newHost(settings);
        }
        host.library.load();
        // Returns once the host has recorded at least one load result.
        host.idleUntil(() -> !host.results.isEmpty());
    }

    @After
    public void stopDevice() {
        host.stopDevice();
    }

    @Test
    public void hostStartsAndStopsPositioning() {
        load(TestHost.settings());

        host.library.startPositioning();
        host.idle();
        // Two identical steps are walked and the wait ends at the first event. After the stop, the
        // log must hold exactly one location followed by the stop.
        LocationManager.simulateWalk(Arrays.asList(AT_RECEPTION, AT_RECEPTION));
        host.idleUntil(() -> !events.isEmpty());
        host.library.stopPositioning();
        host.idleUntil(() -> false);

        assertEquals(Arrays.asList("location 1/10", "stopped"), events);
    }

    @Test
    public void startInBuildingOrByIdStartsThere() {
        List<Building> loaded = new ArrayList<>();
        newHost(TestHost.settings()).library.setOnLoadBuildingsListener(new OnLoadBuildingsListener() {
            @Override
            public void onBuildingLoaded(Building building) {
            }

            @Override
            public void onBuildingsLoaded(List<Building> buildings) {
                // Fills loaded, which the wait below needs before a Building can be passed to
                // startPositioning.
                loaded.addAll(buildings);
            }

            @Override
            public void onFloorImageLoaded(Building building, Floor floor) {
            }
        });
        load(TestHost.settings());
        host.idleUntil(() -> !loaded.isEmpty());

        host.library.startPositioning(loaded.get(0));
        host.idle();
        assertTrue(LocationTracker.getInstance().isRunning());
        // The tracker's request is read directly to see which building positioning was asked for.
        assertEquals("1", LocationTracker.getInstance().request.getBuildingIdentifier());

        // A fresh start by id after the stop must ask for the same building.
        host.library.stopPositioning();
        host.library.startPositioning("1");
        host.idle();
        assertEquals("1", LocationTracker.getInstance().request.getBuildingIdentifier());
    }

    @Test
    public void startByIdInAnotherBuildingPositionsInThatBuilding() throws Exception {
        load(TestHost.twoBuildingSettings(folder.newFolder()));
        host.library.startPositioning("1");
        host.idle();
        // This stop already logs "stopped", which is why that entry heads the expected list below.
        host.library.stopPositioning();

        host.library.startPositioning("2");
        host.idle();
        LocationManager.simulateWalk(Arrays.asList(
                new ExternalLocation("2", "20", new Coordinate(40.4150, -3.7010), 3f, null)));
        // Waits for a second event, which is the location from building 2.
        host.idleUntil(() -> events.size() > 1);

        assertEquals(Arrays.asList("stopped", "location 2/20"), events);
    }

    @Test
    public void stopWithNoCurrentBuildingStopsAtOnce() throws Exception {
        load(TestHost.twoBuildingSettings(folder.newFolder()));
        host.library.startPositioning("1");
        host.idle();
        // Zooming out to level 12 by gesture leaves the camera with no current building, the state
        // this test stops from.
        host.map().moveCameraByGesture(new CameraPosition(new LatLng(40.4168, -3.7038), 12, 0, 0));
        host.idle();

        host.library.stopPositioning();
        host.idle();

        assertFalse(LocationTracker.getInstance().isRunning());
        // No location was walked, so the log holds only the stop.
        assertEquals(Arrays.asList("stopped"), events);
    }

    @Test
    public void fingerOnThePositioningButtonStartsPositioning() throws Exception {
        load(TestHost.twoBuildingSettings(folder.newFolder()));
        // Location and Bluetooth permissions are granted before the button is checked.
        host.grantLocation(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        host.idle();
        View button = host.activity.findViewById(R.id.btn_positioning);
        assertTrue(button.isShown());

        // The touch goes through the window's decor view at the button's centre in window
        // coordinates, so it reaches the button only if nothing drawn above the button takes it.
        Rect at = TestHost.inWindow(button);
        float x = at.exactCenterX();
        float y = at.exactCenterY();
        long now = SystemClock.uptimeMillis();
        View window = host.activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up 50 ms apart at the same point make a tap.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.idle();

        assertTrue(LocationTracker.getInstance().isRunning());
    }

    @Test
    public void buttonPassesLocationServicesAndPermissionGates() {
        load(TestHost.settings());
        View button = host.activity.findViewById(R.id.btn_positioning);
        // Each call removes one started activity, so the loop empties the queue before the
        // settings intent is checked.
        while (shadowOf(host.activity).getNextStartedActivity() != null) {
            // The permission request of the load.
        }

        // Location services off (GPS positioning is on by default): the dialog offers the settings.
        host.setGps(false);
        button.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.activity.getString(R.string.zaltaren_gps_network_not_enabled),
                shadowOf(dialog).getMessage().toString());
        // The dialog's positive button opens the location source settings, and positioning stays
        // off.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(host.activity).getNextStartedActivity().getAction());
        assertFalse(LocationTracker.getInstance().isRunning());

        // Services on, no permission yet: the permissions are requested and positioning waits.
        host.setGps(true);
        button.performClick();
        assertEquals(981, shadowOf(host.activity).getLastRequestedPermission().requestCode);
        assertFalse(LocationTracker.getInstance().isRunning());

        // Granted: the next tap starts positioning, and a tap while it runs stops it.
        host.grantLocation(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        button.performClick();
        host.idle();
        assertTrue(LocationTracker.getInstance().isRunning());
        button.performClick();
        host.idle();
        assertFalse(LocationTracker.getInstance().isRunning());
        // No walk happened, so the only callback is the stop from the second tap.
        assertEquals(Arrays.asList("stopped"), events);
    }

    @Test
    public void localRequestFollowsThePreferences() {
        load(TestHost.settings());
        // This is set after loading but before the start, so the preference value shapes this
        // start's request.
        AppPreferences.getInstance(host.activity).setPositUseBle(false);

        host.library.startPositioning("1");
        host.idle();

        SensorInfo ble = host.activity.findViewById(R.id.sensor_info_ble);
        SensorInfo wifi = host.activity.findViewById(R.id.sensor_info_wifi);
        // The BLE chip reads disabled, while Wi-Fi, still enabled, reads starting.
        assertEquals(host.activity.getString(R.string.zaltaren_disabled), ble.valueView.getText().toString());
        assertEquals(host.activity.getString(R.string.zaltaren_starting), wifi.valueView.getText().toString());
    }

    @Test
    public void remoteConfigReplacesThePreferences() {
        LibrarySettings settings = TestHost.settings();
        settings.setUseRemoteConfig(true);
        load(settings);
        // Turned off here so the check below can see the remote config override it.
        AppPreferences.getInstance(host.activity).setPositUseBle(false);

        host.library.startPositioning("1");
        host.idle();

        // The sample server's remote config turns BLE on, and the merged request is stored.
        SensorInfo ble = host.activity.findViewById(R.id.sensor_info_ble);
        assertNotEquals(host.activity.getString(R.string.zaltaren_disabled), ble.valueView.getText().toString());
        assertTrue(AppPreferences.getInstance(host.activity).isPositUseBle());
        assertTrue(LocationTracker.getInstance().isRunning());
    }

    @Test
    public void downloadErrorStopsPositioningWithItsMessage() throws Exception {
        // A copy is used because one of its files is deleted below.
        File server = TestHost.copyOfSampleServer(folder.getRoot());
        LibrarySettings settings = TestHost.settings();
        settings.setDashboardUrl(server.toURI().toString());
        load(settings);
        // The buildings can no longer be downloaded when positioning starts (SDK error 8004).
        assertTrue(new File(server, "buildings.json").delete());
        // Dropping the cached responses makes the start request the building list again, and that
        // request now fails.
        ZaltarenSdk.communicationManager().invalidateCache();

        host.library.startPositioning("1");
        // Waits for the stop callback that follows the failure.
        host.idleUntil(() -> !events.isEmpty());

        assertEquals(host.activity.getString(R.string.zaltaren_message_building_download_error),
                ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("stopped"), events);
        assertFalse(LocationTracker.getInstance().isRunning());
    }

    @Test
    public void positioningKeepsRunningWhileTheHostIsPausedAndStopsWhenItIsDestroyed() {
        load(TestHost.settings());
        host.library.startPositioning("1");
        host.idle();

        // Pausing and stopping the activity leaves positioning running, and a walk made while in
        // the background still reaches the listener.
        host.controller.pause().stop();
        LocationManager.simulateWalk(Arrays.asList(AT_RECEPTION));
        host.idleUntil(() -> !events.isEmpty());
        host.controller.start().resume();
        host.idle();
        assertEquals(Arrays.asList("location 1/10"), events);
        assertTrue(LocationTracker.getInstance().isRunning());

        // Only destroying the activity stops positioning and sends the stop callback.
        host.controller.pause().stop().destroy();
        host.idle();
        assertEquals(Arrays.asList("location 1/10", "stopped"), events);
        assertFalse(LocationTracker.getInstance().isRunning());
    }
}
