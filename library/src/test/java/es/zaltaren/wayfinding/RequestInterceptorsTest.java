/*
 * Tests that the host's interceptors change the location, directions and navigation requests.
 * loadAndListen loads the library, binds the positioning service, fetches building "1" through the
 * SDK to build a CoordinateConverter from its size, centre and rotation, and records every
 * location in a list. One test gives positioning a 10-second interval and times the first fix with
 * the looper clock. The other asks only for accessible routes and widens the goal threshold, then
 * checks that the route climbs by the lift and that a nearby fix counts as arrival.
 */
package es.zaltaren.wayfinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.directions.DirectionsRequest;
import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.location.ExternalLocation;
import es.zaltaren.sdk.location.LocationManager;
import es.zaltaren.sdk.location.util.CoordinateConverter;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.BuildingInfo;
import es.zaltaren.sdk.model.cartography.Poi;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.utils.Handler;
import es.zaltaren.standin.maps.StandInPolyline;
import es.zaltaren.wayfinding.navigation.Navigation;
import es.zaltaren.wayfinding.navigation.NavigationError;
import es.zaltaren.wayfinding.navigation.OnNavigationListener;

/**
 * Job 9: the host's interceptors change the location, directions and navigation requests before
 * the SDK gets them.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestInterceptorsTest {

    /**
     * host, info and converter are filled by loadAndListen, which each test calls first.
     */
    private TestHost host;
    private BuildingInfo info;
    private CoordinateConverter converter;
    /**
     * locations is final so the listener created in loadAndListen can add to it.
     */
    private final List<Location> locations = new ArrayList<>();

    private void loadAndListen() {
        host = TestHost.loaded();
        host.bindGroundTruthService();
        // The handler only stores the result. A failed fetch leaves info null, and the next step
        // then throws NullPointerException.
        ZaltarenSdk.communicationManager().fetchBuildingInfo("1", new Handler<BuildingInfo>() {
            @Override public void onSuccess(BuildingInfo buildingInfo) { info = buildingInfo; }
            @Override public void onFailure(Error error) { }
        });
        // The handler runs only when the looper is idled.
        host.idle();
        Building building = info.getBuilding();
        // The converter comes from the building's own data, so the metres used below match the
        // plan the route is drawn on.
        converter = new CoordinateConverter(building.getDimensions(), building.getCenter(), building.getRotation());
        host.library.setOnLocationChangeListener(new OnLocationChangeListener() {
            @Override public void onLocationChanged(Location location) { locations.add(location); }
            @Override public void onUserNotInBuilding() { }
            @Override public void onPositioningStopped() { }
        });
    }

    /** A position on the ground floor, in metres from the plan's top-left corner. */
    private ExternalLocation groundFloor(double x, double y) {
        // The fix has an accuracy of 2 and is on the ground floor "10".
        return new ExternalLocation("1", "10", converter.toCoordinate(new CartesianCoordinate(x, y)), 2f, null);
    }

    private static void runFor(int seconds) {
        // idleFor moves the looper's clock forward and runs whatever falls due, so the seconds
        // pass at once.
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    @Test
    public void locationInterceptorSetsTheIntervalOfPositioning() {
        loadAndListen();
        // The interceptor is added before startPositioning, so the request it changes is the one
        // that starts positioning.
        host.library.addLocationRequestInterceptor(builder -> builder.interval(10000));
        host.library.startPositioning("1");
        host.idle();
        LocationManager.simulateWalk(Arrays.asList(groundFloor(30, 20)));

        // After 5 s there is no fix yet; after a further 6 s, 11 s in all and past the 10000 ms
        // interval, exactly one has arrived.
        runFor(5);
        assertTrue(locations.isEmpty());
        runFor(6);
        assertEquals(1, locations.size());
    }

    @Test
    public void directionsAndNavigationInterceptorsShapeTheRoute() {
        loadAndListen();
        List<Navigation.Status> finished = new ArrayList<>();
        host.library.setOnNavigationListener(new OnNavigationListener() {
            @Override public void onNavigationRequested(Navigation navigation) { }
            @Override public void onNavigationStarted(Navigation navigation) { }
            @Override public void onNavigationError(Navigation navigation, NavigationError error) { }
            @Override public void onNavigationFinished(Navigation navigation) { finished.add(navigation.getStatus()); }
        });
        host.library.addDirectionsRequestInterceptor(
                builder -> builder.accessibilityMode(DirectionsRequest.AccessibilityMode.ONLY_ACCESSIBLE));
        // A threshold of 1000 means the goal counts as reached from anywhere within 1 km.
        host.library.addNavigationRequestInterceptor(builder -> builder.distanceToGoalThreshold(1000));
        host.library.startPositioning("1");
        host.idle();
        LocationManager.simulateWalk(Arrays.asList(groundFloor(30, 20)));
        host.idleUntil(() -> !locations.isEmpty());
        // Stays null if POI "102" is not in the building.
        Poi vendingMachines = null;
        for (Poi poi : info.getIndoorPOIs()) {
            if (poi.getIdentifier().equals("102")) {
                vendingMachines = poi;
            }
        }

        host.library.findRouteToPoi(vendingMachines);
        host.idle();
        // Upstairs by the lift at (30, 35): the shorter way by the stairs at (50, 20) is not accessible.
        StandInPolyline groundFloorLeg = host.map().polylines().get(0);
        List<LatLng> points = groundFloorLeg.getPoints();
        LatLng end = points.get(points.size() - 1);
        // The end point is turned back into metres and compared with the lift at (30, 35) within
        // 0.1 m.
        CartesianCoordinate lift = converter.toCartesianCoordinate(new Coordinate(end.latitude, end.longitude));
        assertEquals(30, lift.getX(), 0.1);
        assertEquals(35, lift.getY(), 0.1);
        // Still far from the vending machines, yet within the host's 1 km goal threshold.
        LocationManager.simulateWalk(Arrays.asList(groundFloor(30, 21)));
        // Two seconds of looper time let the new fix arrive and the arrival be reported.
        runFor(2);
        assertEquals(Arrays.asList(Navigation.Status.DESTINATION_REACHED), finished);
    }
}
