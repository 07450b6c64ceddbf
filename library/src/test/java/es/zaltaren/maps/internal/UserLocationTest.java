/*
 * Drives the library's positioning with a simulated walk and checks what the host sees. Before
 * each test, a location listener and a floor listener append short strings to one shared events
 * list, and positioning starts on building "1". The tests compare that list in order, together
 * with the user marker and the camera. In the walk, the first location is on floor "11" inside the
 * building and the second is expected to be reported as outside it. Stopping positioning must add
 * "stopped" and remove the marker, and a gesture pan must detach the camera until the centre
 * button brings it back.
 */
package es.zaltaren.maps.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import es.zaltaren.maps.library.R;
import es.zaltaren.sdk.location.ExternalLocation;
import es.zaltaren.sdk.location.LocationManager;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.standin.maps.StandInMarker;
import es.zaltaren.wayfinding.OnLocationChangeListener;
import es.zaltaren.wayfinding.TestHost;

/**
 * Job 26: the host's OnLocationChangeListener, the user marker, the switch to the position's floor,
 * the user outside the building, the end of positioning and the centre button.
 */
@RunWith(RobolectricTestRunner.class)
public class UserLocationTest {

    /**
     * Point of the first simulated location; both the user marker and the camera target are
     * expected to equal it exactly, so any rounding of its coordinate would break the asserts.
     */
    private static final LatLng FIRST_FLOOR_POINT = new LatLng(40.4169, -3.7038);

    private TestHost host;
    /**
     * Every callback appends here in arrival order; JUnit builds a new test instance per test
     * method, so the list starts empty each time.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void startPositioning() {
        host = TestHost.loaded();
        host.bindGroundTruthService();
        // Each callback records one string, so the tests can assert the exact order of location,
        // out-of-building and stop events.
        host.library.setOnLocationChangeListener(new OnLocationChangeListener() {
            @Override
            public void onLocationChanged(Location location) {
                events.add("location " + location.getFloorIdentifier());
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
        // Floor changes go into the same list, so the expected "floor 10 -> 11" before "location
        // 11" pins the floor switch ahead of the location callback.
        host.library.setOnFloorChangeListener((oldFloor, newFloor, building) ->
                events.add("floor " + oldFloor.getIdentifier() + " -> " + newFloor.getIdentifier()));
        // Called after both listeners are set so no early callback is missed; idling lets the
        // start settle before any walk is simulated.
        host.library.startPositioning("1");
        host.idle();
    }

    @After
    public void stopDevice() {
        host.stopDevice();
    }

    /**
     * Builds a location on floor "11" of building "1" from a map point, with accuracy 3 and a null
     * last argument.
     */
    private static ExternalLocation firstFloor(LatLng point) {
        return new ExternalLocation("1", "11", new Coordinate(point.latitude, point.longitude), 3f, null);
    }

    /**
     * Returns null when no marker has that z-index, which the stop assertion uses to prove the
     * marker was removed.
     */
    private StandInMarker userMarker() {
        // The user marker is the one drawn above the route (z-index 32).
        for (StandInMarker marker : host.map().markers()) {
            if (marker.getZIndex() == 32f) {
                return marker;
            }
        }
        return null;
    }

    @Test
    public void positionsMoveTheUserAndItsFloorUntilPositioningStops() {
        LocationManager.simulateWalk(Arrays.asList(
                firstFloor(FIRST_FLOOR_POINT),
                new ExternalLocation("1", "11", new Coordinate(40.6, -3.7038), 3f, null)));
        // Waits on the outcome of the second location rather than a fixed time, since the walk is
        // delivered asynchronously.
        host.idleUntil(() -> events.contains("not in building"));

        // Expected trace: floor 10 switches to 11 on the first location, that location is
        // reported, then the point at latitude 40.6 gives only "not in building", with no location
        // event of its own.
        assertEquals(Arrays.asList("floor 10 -> 11", "location 11", "not in building"), events);
        // Marker and camera both stay on the first point, so the out-of-building location moves
        // neither.
        assertEquals(FIRST_FLOOR_POINT, userMarker().getPosition());
        assertEquals(FIRST_FLOOR_POINT, host.map().getCameraPosition().target);
        assertEquals(host.activity.getString(R.string.zaltaren_user_not_in_building), ShadowToast.getTextOfLatestToast());

        host.library.stopPositioning();
        host.idle();
        // Only the last event is checked here, because everything before it is already asserted
        // above.
        assertEquals("stopped", events.get(events.size() - 1));
        assertEquals(null, userMarker());
    }

    @Test
    public void centreButtonBringsTheCameraBackToTheUser() {
        LocationManager.simulateWalk(Arrays.asList(firstFloor(FIRST_FLOOR_POINT)));
        // Any first event, floor change or location, means the marker exists before the pan.
        host.idleUntil(() -> !events.isEmpty());
        View centre = host.activity.findViewById(R.id.btn_center_view);
        View positioning = host.activity.findViewById(R.id.btn_positioning);

        // The user pans elsewhere in the building: the camera no longer follows, the centre button shows.
        host.map().moveCameraByGesture(new CameraPosition(new LatLng(40.41675, -3.70385), 18, 0, 0));
        host.idle();
        assertTrue(centre.isShown());
        assertFalse(positioning.isShown());

        // The click starts an animated camera move; finishAnimation completes it so the target can
        // be compared exactly and the two buttons swap back.
        centre.performClick();
        host.idle();
        host.map().finishAnimation();
        host.idle();
        assertEquals(FIRST_FLOOR_POINT, host.map().getCameraPosition().target);
        assertFalse(centre.isShown());
        assertTrue(positioning.isShown());
    }
}
