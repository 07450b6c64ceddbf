/*
 * Robolectric tests of other devices' real-time positions. positioningHost prepares a loaded host
 * that can position; a simulated walk of three identical fixes on floor "10" then starts
 * positioning. The test reads the RealTimeData the listener gets and the visible markers with
 * z-index 31. Both devices' locations reach the listener, but only the one on the selected floor
 * gets a marker, and stopping positioning removes it. The second test makes the server's remote
 * config switch real time off and checks that nothing arrives even after three positions.
 */
package es.zaltaren.wayfinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.google.android.gms.maps.model.LatLng;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import es.zaltaren.sdk.location.ExternalLocation;
import es.zaltaren.sdk.location.LocationManager;
import es.zaltaren.sdk.location.util.CoordinateConverter;
import es.zaltaren.sdk.model.location.Angle;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.model.location.Dimensions;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.model.realtime.RealTimeData;

/**
 * Job 35: setOnRealtimeDataChangeListener and the other devices' markers on the selected floor.
 * The sample server has device-a on the ground floor ("10") and device-b on the first floor ("11").
 */
@RunWith(RobolectricTestRunner.class)
public class RealtimePositionsTest {

    /**
     * Gives the test that edits remote_config.json its own copy of the sample server.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** An indoor position of the sample building "1", from metres on the floor plan. */
    static ExternalLocation at(String floorId, double x, double y) {
        // The size (60 by 40), centre and 20° rotation are given here in code, so x and y are
        // metres on the plan as CoordinateConverter maps them.
        CoordinateConverter converter = new CoordinateConverter(new Dimensions(60, 40),
                new Coordinate(40.4168, -3.7038), Angle.fromDegrees(20));
        // The fix has an accuracy of 2, and its last argument is null.
        return new ExternalLocation("1", floorId, converter.toCoordinate(new CartesianCoordinate(x, y)), 2f, null);
    }

    /**
     * A loaded host whose device can position: location permission granted, the SDK's service bound
     * as Play services would do on a device, and the map tapped once, which turns the library's
     * feature flag on (MapViewPresenter.onMapClicked); geofences, events and real time need it.
     */
    static TestHost positioningHost(LibrarySettings settings) {
        // The order matters: permission and the bound service before load, and the map tap only
        // after onSuccess, when there is a map to tap.
        TestHost host = new TestHost(settings);
        host.grantLocation();
        host.bindGroundTruthService();
        host.library.load();
        host.idleUntil(() -> !host.results.isEmpty());
        host.tapMapToEnableFeatures();
        return host;
    }

    /** Where the real-time markers (GoogleMarkerManager, z-index 31) stand. */
    static List<LatLng> realtimeMarkers(TestHost host) {
        // Markers are told apart from others by their z-index of 31, and hidden ones are left out,
        // so a marker that is only hidden counts as gone.
        return host.map().markers().stream().filter(m -> m.getZIndex() == 31f && m.isVisible())
                .map(m -> m.getPosition()).collect(Collectors.toList());
    }

    @Test
    public void otherDevicesReachTheHostAndShowOnTheSelectedFloor() {
        TestHost host = positioningHost(TestHost.settings());
        List<RealTimeData> received = new ArrayList<>();
        host.library.setOnRealtimeDataChangeListener(received::add);

        // The walk is queued before startPositioning, so a fix is ready as soon as positioning
        // begins. nCopies repeats the same point three times.
        LocationManager.simulateWalk(Collections.nCopies(3, at("10", 10, 10)));
        host.library.startPositioning();
        host.idleUntil(() -> !received.isEmpty());

        // Two locations arrive, one per device, although only floor "10" is shown.
        assertEquals(2, received.get(0).getLocations().size());
        // A single marker means device-b, which is on floor "11", is not drawn while floor "10" is
        // selected.
        assertEquals(Collections.singletonList(new LatLng(40.4168729, -3.7038907)), realtimeMarkers(host));

        host.library.stopPositioning();
        host.idle();
        // After stopping, no visible real-time marker is left.
        assertEquals(Collections.emptyList(), realtimeMarkers(host));
    }

    @Test
    public void realTimeStaysOffWhenTheServerSetsItsIntervalToNever() throws IOException {
        File server = TestHost.copyOfSampleServer(folder.getRoot());
        // The interval of "NEVER" is what switches real time off.
        Files.write(new File(server, "remote_config.json").toPath(),
                "{\"location_request\": {\"interval\": 1000, \"realtime_update_interval\": \"NEVER\"}}".getBytes(StandardCharsets.UTF_8));
        LibrarySettings settings = TestHost.settings();
        settings.setDashboardUrl(server.toURI().toString());
        // Without this flag the file above would not be read.
        settings.setUseRemoteConfig(true);
        TestHost host = positioningHost(settings);
        List<RealTimeData> received = new ArrayList<>();
        host.library.setOnRealtimeDataChangeListener(received::add);
        List<Location> positions = new ArrayList<>();
        host.library.setOnLocationChangeListener(new OnLocationChangeListener() {
            @Override
            public void onLocationChanged(Location location) {
                positions.add(location);
            }

            @Override
            public void onUserNotInBuilding() {
            }

            @Override
            public void onPositioningStopped() {
            }
        });

        LocationManager.simulateWalk(Collections.nCopies(3, at("10", 10, 10)));
        host.library.startPositioning();
        // Waiting for three positions gives real time as long as positioning ran to deliver data,
        // had it been on.
        host.idleUntil(() -> positions.size() == 3);

        // Nothing reached the listener and no marker was drawn.
        assertTrue(received.isEmpty());
        assertEquals(Collections.emptyList(), realtimeMarkers(host));
    }
}
