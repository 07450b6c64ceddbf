/*
 * Checks that, with external locations switched on, a position the host measures itself comes back
 * through the host's location listener exactly once. Building "1" is loaded and positioning is
 * started first. The update carries the "external" provider and the floor it was given, and its
 * coordinate is turned into the building's cartesian frame. The load result is awaited before
 * positioning starts, and positioning gets time to settle before the location is added, so the
 * listener count below holds only the update the host fed in.
 */
package es.zaltaren.wayfinding;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import es.zaltaren.sdk.location.ExternalLocation;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.model.location.Location;

/**
 * Job 10: a host that measures positions itself feeds them to the library.
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalLocationTest {

    @Test
    public void externalLocationReachesTheHostsListener() {
        LibrarySettings settings = TestHost.settings();
        settings.useExternalLocations(true);
        TestHost host = new TestHost(settings);
        host.bindGroundTruthService();
        List<Location> locations = new ArrayList<>();
        host.library.setOnLocationChangeListener(new OnLocationChangeListener() {
            @Override public void onLocationChanged(Location location) { locations.add(location); }
            @Override public void onUserNotInBuilding() { }
            @Override public void onPositioningStopped() { }
        });
        host.library.load();
        host.idleUntil(() -> !host.results.isEmpty());
        host.library.startPositioning("1");
        // The condition never holds, so this waits out the full bound of idleUntil instead of
        // stopping early, letting the start of positioning finish before anything is fed in.
        host.idleUntil(() -> false);

        // Floor "11" of building "1" with an accuracy argument of 3; the assertions expect the
        // library to map this geographic point to cartesian (30, 20) on that floor.
        host.library.addExternalLocation(new ExternalLocation("1", "11", new Coordinate(40.4168, -3.7038), 3f, null));
        host.idle();

        assertEquals(1, locations.size());
        Location location = locations.get(0);
        assertEquals("external", location.getProvider());
        assertEquals("11", location.getFloorIdentifier());
        assertEquals(30, location.getCartesianCoordinate().getX(), 0.01);
        assertEquals(20, location.getCartesianCoordinate().getY(), 0.01);
    }
}
