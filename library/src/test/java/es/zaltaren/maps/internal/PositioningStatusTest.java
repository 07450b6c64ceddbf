/*
 * Checks the status feedback shown while positioning on a loaded host. The BLE and Wi-Fi chips
 * count the simulated scans and open the scans screen, and the location-services banner follows
 * the GPS switch. closeToasts() cancels the toast on screen, and a sensor button in a standalone
 * PositioningViewFragment shows an image toast. Scans are simulated through LocationManager before
 * positioning starts, and they are cleared again after each test before the device stops.
 */
package es.zaltaren.maps.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import es.zaltaren.maps.library.R;
import es.zaltaren.maps.library.domain.scansinfo.ScansInfoActivity;
import es.zaltaren.maps.library.ui.customview.SensorInfo;
import es.zaltaren.maps.library.ui.fragments.PositioningViewFragment;
import es.zaltaren.sdk.internal.debug.sensor.BeaconScan;
import es.zaltaren.sdk.internal.debug.sensor.WifiScan;
import es.zaltaren.sdk.location.ExternalLocation;
import es.zaltaren.sdk.location.LocationManager;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.wayfinding.TestHost;

/**
 * Job 27: the sensor chips, the location-services banner and closeToasts().
 */
@RunWith(RobolectricTestRunner.class)
public class PositioningStatusTest {

    private TestHost host;

    @Before
    public void loadHost() {
        host = TestHost.loaded();
        host.bindGroundTruthService();
    }

    @After
    public void stopDevice() {
        // The simulated scans are cleared so that the next test starts without them.
        LocationManager.simulateScans(null, null);
        host.stopDevice();
    }

    @Test
    public void sensorChipsCountTheScansAndOpenTheScansScreen() {
        AppPreferences.getInstance(host.activity)
                .setBoolean(host.activity.getString(R.string.zaltaren_pref_show_debug_positioning_info), true);
        long now = System.currentTimeMillis();
        // One beacon and two access points, stamped with the current time, are what the chips will
        // count.
        LocationManager.simulateScans(
                Arrays.asList(new BeaconScan(101, "f7826da6-4fa2-4e98-8024-bc5b71e0893e", 1, 2, -60, -59, 1.5, now)),
                Arrays.asList(new WifiScan(1, "aa:bb:cc:dd:ee:01", "Office", -50, now),
                        new WifiScan(2, "aa:bb:cc:dd:ee:02", "Guest", -70, now)));

        host.library.startPositioning("1");
        host.idleUntil(() -> false);

        SensorInfo ble = host.activity.findViewById(R.id.sensor_info_ble);
        SensorInfo wifi = host.activity.findViewById(R.id.sensor_info_wifi);
        assertTrue(ble.isShown());
        assertEquals(" 1 beacons", ble.valueView.getText().toString());
        assertEquals(" 2 APs", wifi.valueView.getText().toString());

        // Tapping the Wi-Fi chip opens the scans screen with its Wi-Fi tab selected, which is read
        // back from the started intent.
        wifi.performClick();
        Intent scans = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(ScansInfoActivity.class.getName(), scans.getComponent().getClassName());
        assertEquals(ScansInfoActivity.Tab.WIFI.getIndex(), ScansInfoActivity.Companion.getSelectedTab(scans));
    }

    @Test
    public void bannerShowsWhileLocationServicesAreOff() {
        // The feature flag flips with each tap on the map.
        host.tapMapToEnableFeatures();
        assertTrue(FeatureFlags.isEnabled());
        host.library.startPositioning("1");
        host.idle();
        // The flag is on before the start, and the banner stays hidden while location services are
        // on.
        View banner = host.activity.findViewById(R.id.locationServicesAlert);
        assertFalse(banner.isShown());

        // Turning GPS off shows the banner once the host idles, and tapping the banner opens the
        // location source settings.
        host.setGps(false);
        host.idle();
        assertTrue(banner.isShown());

        banner.performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(host.activity).getNextStartedActivity().getAction());

        // Turning GPS back on hides the banner again.
        host.setGps(true);
        host.idle();
        assertFalse(banner.isShown());
    }

    @Test
    public void closeToastsCancelsTheShownToast() {
        host.library.startPositioning("1");
        host.idle();
        LocationManager.simulateWalk(Collections.singletonList(
                new ExternalLocation("1", "10", new Coordinate(40.6, -3.7038), 3f, null)));
        host.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(host.activity.getString(R.string.zaltaren_user_not_in_building), ShadowToast.getTextOfLatestToast());

        // This is called on the library, not on the toast, and the cancelled flag below confirms
        // that the toast it showed was cancelled.
        host.library.closeToasts();

        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());
    }

    @Test
    public void aSensorButtonShowsItsImageToastApartFromTheHostViews() {
        // The library puts the panel in from its layout; a panel added into a container must work too.
        PositioningViewFragment panel = new PositioningViewFragment();
        // The panel is added directly to the activity's content view and committed at once, so its
        // view exists for the click.
        host.activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        panel.getView().findViewById(R.id.img_wifi_state).performClick();

        // The toast uses a custom view whose text view holds the message.
        Toast shown = ShadowToast.getLatestToast();
        assertEquals(host.activity.getString(R.string.zaltaren_wifi_not_optimal),
                ((TextView) shown.getView().findViewById(R.id.text)).getText().toString());
        // The toast's image view is not part of the activity's views.
        assertNull(host.activity.findViewById(R.id.toast_image));
    }
}
