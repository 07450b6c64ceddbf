/*
 * Exercises the debug tools that a long press and the settings preferences unlock. With fake
 * locations on, the long press opens an action chooser whose bearing entries inject a location.
 * With ground truth on, it sends a ground-truth event and draws a marker. With the debug flag on,
 * the positioning info panel follows positioning. The listener installed before each test collects
 * every location the library reports into a list, and the device is stopped after each test.
 */
package es.zaltaren.maps.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import es.zaltaren.maps.library.R;
import es.zaltaren.sdk.location.ExternalLocation;
import es.zaltaren.sdk.location.LocationManager;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.model.location.groundtruth.GroundTruthEvent;
import es.zaltaren.sdk.v1.ZaltarenService;
import es.zaltaren.standin.maps.StandInMarker;
import es.zaltaren.wayfinding.OnLocationChangeListener;
import es.zaltaren.wayfinding.TestHost;

/**
 * Job 42: fake locations and ground truth by long press, and the debug info panel, each switched
 * on by its preference (the settings drawer's job).
 */
@RunWith(RobolectricTestRunner.class)
public class DebugToolsTest {

    /**
     * A point 0.00005 degrees north-east of the coordinate that the simulated walk below uses.
     */
    private static final LatLng INSIDE = new LatLng(40.41685, -3.70375);

    private TestHost host;
    private AppPreferences prefs;
    /**
     * The listener fills this in order, so index 0 is the first reported location.
     */
    private final List<Location> locations = new ArrayList<>();

    @Before
    public void loadHost() {
        host = TestHost.loaded();
        host.bindGroundTruthService();
        host.library.setOnLocationChangeListener(new OnLocationChangeListener() {
            @Override
            public void onLocationChanged(Location location) {
                locations.add(location);
            }

            @Override
            public void onUserNotInBuilding() {
            }

            @Override
            public void onPositioningStopped() {
            }
        });
        prefs = AppPreferences.getInstance(host.activity);
    }

    @After
    public void stopDevice() {
        host.stopDevice();
    }

    @Test
    public void longPressFakesALocationWithTheChosenBearing() {
        prefs.setBoolean(host.activity.getString(R.string.zaltaren_pref_use_fake_locations), true);
        host.library.startPositioning("1");
        host.idle();

        host.map().longClickMap(INSIDE);
        // The long press opens a list dialog, and its entry 3 is the 90-degree fake.
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView actions = chooser.getListView();
        assertEquals("Fake Location 90º", actions.getAdapter().getItem(3));
        // performItemClick takes the row view, its position and its id, which are both 3 here.
        actions.performItemClick(actions.getAdapter().getView(3, null, actions), 3, 3);
        host.idle();

        // Only the fake is reported, because this test simulates no walk. It carries provider
        // "Fake", floor "10", bearing 90 and the pressed latitude.
        assertEquals(1, locations.size());
        Location fake = locations.get(0);
        assertEquals("Fake", fake.getProvider());
        assertEquals("10", fake.getFloorIdentifier());
        assertEquals(90.0, fake.getBearing().degrees(), 1e-6);
        assertEquals(INSIDE.latitude, fake.getCoordinate().getLatitude(), 1e-9);
        assertEquals("Fake location: 40.41685, -3.70375", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressSendsGroundTruthWhilePositioned() {
        prefs.setBoolean(host.activity.getString(R.string.zaltaren_pref_ground_truth_key), true);
        host.library.startPositioning("1");
        host.idle();
        // One walked fix gives positioning a location first, and the wait below holds until the
        // listener has heard it.
        LocationManager.simulateWalk(Collections.singletonList(
                new ExternalLocation("1", "10", new Coordinate(40.4168, -3.7038), 3f, null)));
        host.idleUntil(() -> !locations.isEmpty());
        // Ground-truth events already received are counted first, so the check below needs exactly
        // one more, from the long press.
        int sent = ZaltarenService.receivedGroundTruth().size();

        host.map().longClickMap(INSIDE);
        host.idle();

        List<GroundTruthEvent> received = ZaltarenService.receivedGroundTruth();
        assertEquals(sent + 1, received.size());
        assertEquals(10, received.get(received.size() - 1).getFloorId());
        StandInMarker groundTruth = null;
        for (StandInMarker marker : host.map().markers()) {
            // The ground-truth marker is recognised by its z-index of 40. If no marker has it,
            // groundTruth stays null and getPosition throws NullPointerException.
            if (marker.getZIndex() == 40f) {
                groundTruth = marker;
            }
        }
        assertEquals(INSIDE, groundTruth.getPosition());
    }

    @Test
    public void debugPanelShowsWhilePositioning() {
        prefs.setBoolean(host.activity.getString(R.string.zaltaren_pref_show_debug_positioning_info), true);

        host.library.startPositioning("1");
        host.idle();
        // The panel appears only once positioning has started with the preference on, and it hides
        // again after positioning stops.
        assertTrue(host.activity.findViewById(R.id.positioning_info).isShown());

        host.library.stopPositioning();
        host.idle();
        assertFalse(host.activity.findViewById(R.id.positioning_info).isShown());
    }
}
