/*
 * Robolectric tests of routes and guidance in the sample building. The helpers build state in
 * order. loaded() loads the library, registers a navigation listener that writes into heard and
 * navigations, grants permissions, turns GPS on, binds the positioning service and fetches the
 * building to build plan. positionedAt then starts positioning and walks to a first fix. walk()
 * queues ExternalLocations and advances the looper one second per step, plus one more. Assertions
 * read the visible polylines as drawnRoute, the route view's text views, toasts and the next
 * started activity. @After stops navigation and positioning so nothing carries into the next test.
 */
package es.zaltaren.wayfinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import es.zaltaren.maps.internal.LocationTracker;
import es.zaltaren.maps.internal.NavigationController;
import es.zaltaren.maps.library.R;
import es.zaltaren.maps.library.ui.activity.RouteFinishedActivity;
import es.zaltaren.maps.library.ui.fragments.RouteViewFragment;
import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.directions.DirectionsRequest;
import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.location.ExternalLocation;
import es.zaltaren.sdk.location.LocationManager;
import es.zaltaren.sdk.location.util.CoordinateConverter;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.BuildingInfo;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.cartography.Poi;
import es.zaltaren.sdk.model.directions.Route;
import es.zaltaren.sdk.model.directions.RouteSegment;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.model.navigation.NavigationProgress;
import es.zaltaren.sdk.utils.Handler;
import es.zaltaren.standin.maps.StandInPolyline;
import es.zaltaren.wayfinding.navigation.Destination;
import es.zaltaren.wayfinding.navigation.Navigation;
import es.zaltaren.wayfinding.navigation.NavigationError;
import es.zaltaren.wayfinding.navigation.OnNavigationListener;

/**
 * Jobs 29 to 33: routes to a POI and to a location, turn-by-turn guidance, stopping, and the
 * host's navigation listener, on the sample building (floors 10 and 11, its paths graph) with the
 * user's positions played by the device stand-in. Points are given in metres on the floor plan.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutesAndGuidanceTest {

    /**
     * Used by the tests that edit a copy of the sample server.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * host, building and plan are set by loaded(); plan turns metres on the plan into map
     * coordinates.
     */
    private TestHost host;
    private BuildingInfo building;
    private CoordinateConverter plan;
    /** What the host's OnNavigationListener heard: "<callback> <status> <destination name>". */
    private final List<String> heard = new ArrayList<>();
    /**
     * Filled in the same order as heard, so index 1 is the Navigation given to
     * onNavigationStarted.
     */
    private final List<Navigation> navigations = new ArrayList<>();
    /**
     * Holds the last error passed to onNavigationError.
     */
    private NavigationError error;

    @After
    public void stopWhatRuns() {
        // host is null when a test has already unloaded the library, and then nothing is stopped.
        if (host != null) {
            host.library.stopNavigation();
            host.library.stopPositioning();
            host.idle();
        }
    }

    // ------------------------------------------------------------------------------------------
    // 29. Route to a POI

    @Test
    public void findRouteToPoiDrawsTheRouteOnTheFloorAndShowsTheRouteView() {
        positionedAt(TestHost.settings(), "10", 6, 20);

        host.library.findRouteToPoi(poi("100"));
        // Waits for both "requested" and "started".
        host.idleUntil(() -> heard.size() == 2);
        // The route is read after one more fix; navigatingToCafe takes the same step before it
        // checks that drawnRoute is not empty.
        walk(at("10", 8, 20));

        assertEquals(Arrays.asList("requested REQUESTED Cafe", "started STARTED Cafe"), heard);
        assertTrue(host.activity.findViewById(R.id.fragment_route_view).isShown());
        assertEquals("Cafe", text(R.id.tv_destination));
        // Start, the graph's corner at (12, 20), the Cafe at (12, 8).
        List<LatLng> drawn = drawnRoute();
        // The last drawn point is the Cafe at (12, 8), and the corner at (12, 20) must be among
        // the points.
        assertNear(latLng(12, 8), last(drawn));
        assertTrue(passes(drawn, 12, 20));
    }

    @Test
    public void getMeThereButtonRoutesToTheSelectedPoi() {
        positionedAt(TestHost.settings(), "10", 6, 20);
        // Selecting the POI brings up the get-me-there button.
        host.library.selectPoi(poi("101"));
        host.idleUntil(() -> host.activity.findViewById(R.id.get_me_there_button).isShown());

        host.activity.findViewById(R.id.get_me_there_button).performClick();
        host.idleUntil(() -> heard.size() == 2);
        walk(at("10", 8, 20));

        assertEquals(Arrays.asList("requested REQUESTED Reception", "started STARTED Reception"), heard);
        // The route ends at Reception, at (30, 20) on the plan.
        assertNear(latLng(30, 20), last(drawnRoute()));
    }

    @Test
    public void getMeThereBeforePositioningStartsItAndRoutesAtTheFirstFix() {
        // The library is loaded but positioning is not started.
        host = loaded(TestHost.settings());
        host.library.selectPoi(poi("100"));
        host.idleUntil(() -> host.activity.findViewById(R.id.get_me_there_button).isShown());

        host.activity.findViewById(R.id.get_me_there_button).performClick();
        host.idleUntil(() -> !heard.isEmpty());
        // Without a fix, only "requested" is heard.
        assertEquals(Arrays.asList("requested REQUESTED Cafe"), heard);

        // The first fix is what lets the route start.
        walk(at("10", 6, 20));

        assertEquals(Arrays.asList("requested REQUESTED Cafe", "started STARTED Cafe"), heard);
    }

    @Test
    public void aRouteRequestedAgainBeforeTheAnswerGetsOnlyTheNewRoute() {
        positionedAt(TestHost.settings(), "10", 6, 20);
        // The origin is the last fix the shared LocationTracker holds.
        Location here = LocationTracker.getInstance().getLastLocation();
        List<Point> first = new ArrayList<>();
        List<Point> second = new ArrayList<>();

        // Both requests are made before the looper runs, so the second is made while the first has
        // no answer yet.
        NavigationController.getInstance().requestRoute(here, poi("103").getPosition(),
                DirectionsRequest.AccessibilityMode.CHOOSE_SHORTEST, false, false, routesTo(first));
        NavigationController.getInstance().requestRoute(here, poi("100").getPosition(),
                DirectionsRequest.AccessibilityMode.CHOOSE_SHORTEST, false, false, routesTo(second));
        host.idle();

        // The first request's listener gets nothing, and the second's gets the route to the Cafe.
        assertTrue(first.isEmpty());
        assertEquals(Collections.singletonList(poi("100").getPosition()), second);
    }

    @Test
    public void buildingWithoutPathsGraphGivesGraphNotFound() throws Exception {
        // Passing null deletes paths.json from the copy.
        positionedAt(serverWithPaths(null), "10", 6, 20);

        host.library.findRouteToPoi(poi("100"));
        host.idleUntil(() -> heard.size() == 2);

        assertEquals(Arrays.asList("requested REQUESTED Cafe", "error ERROR Cafe"), heard);
        // The expected code 3041 goes with the graph_not_found toast.
        assertEquals(3041, error.getCode());
        assertEquals(host.activity.getString(R.string.zaltaren_graph_not_found), ShadowToast.getTextOfLatestToast());
        // The route view is not left showing after the error.
        assertFalse(host.activity.findViewById(R.id.fragment_route_view).isShown());
    }

    @Test
    public void pointTheGraphDoesNotReachGivesNoPathBetweenPoints() throws Exception {
        // Floor 11 has a node, but no link joins it to floor 10.
        positionedAt(serverWithPaths("{\"nodes\": ["
                + "{\"id\": 1, \"floor_id\": \"10\", \"x\": 5, \"y\": 20},"
                + "{\"id\": 2, \"floor_id\": \"11\", \"x\": 10, \"y\": 30}], \"links\": []}"), "10", 6, 20);

        // The Toilets on floor 11 cannot be reached from floor 10 through this graph.
        host.library.findRouteToPoi(poi("103"));
        host.idleUntil(() -> heard.size() == 2);

        assertEquals(Arrays.asList("requested REQUESTED Toilets", "error ERROR Toilets"), heard);
        // The expected code 3051 goes with the graph_between_two_points_not_found toast.
        assertEquals(3051, error.getCode());
        assertEquals(host.activity.getString(R.string.zaltaren_graph_between_two_points_not_found), ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------------------------------
    // 30. Route to a location

    @Test
    public void findRouteToLocationOnAnotherFloorRoutesToThatPoint() {
        positionedAt(TestHost.settings(), "10", 6, 20);
        // (45, 30) in metres on floor 11, turned into a latitude and longitude for
        // findRouteToLocation.
        Coordinate target = plan.toCoordinate(new CartesianCoordinate(45, 30));

        host.library.findRouteToLocation(floor("11"), target.getLatitude(), target.getLongitude());
        host.idleUntil(() -> heard.size() == 2);

        // A route to a location takes the zaltaren_custom_route string as its destination's name.
        assertEquals(Arrays.asList("requested REQUESTED " + host.activity.getString(R.string.zaltaren_custom_route),
                "started STARTED " + host.activity.getString(R.string.zaltaren_custom_route)), heard);
        // Index 1 is the started navigation.
        Destination destination = navigations.get(1).getDestination();
        assertEquals(Destination.Category.LOCATION, destination.getCategory());
        assertEquals("11", destination.getPoint().getFloorIdentifier());
        // The destination's point, turned back into metres, must be within 0.01 m of (45, 30).
        assertEquals(45, destination.getPoint().getCartesianCoordinate().getX(), 0.01);
        assertEquals(30, destination.getPoint().getCartesianCoordinate().getY(), 0.01);
    }

    @Test
    public void longPressedPointIsRoutedToWithGetMeThere() {
        host = loaded(TestHost.settings());
        // Long-pressing the map offers that point as a destination.
        host.map().longClickMap(latLng(45, 30));
        host.idleUntil(() -> host.activity.findViewById(R.id.get_me_there_button).isShown());

        host.activity.findViewById(R.id.get_me_there_button).performClick();
        host.idleUntil(() -> !heard.isEmpty());
        // There is no fix yet: the first step lets the route start and the second gives guidance a
        // position on it.
        walk(at("10", 6, 20), at("10", 8, 20));

        String customRoute = host.activity.getString(R.string.zaltaren_custom_route);
        assertEquals(Arrays.asList("requested REQUESTED " + customRoute, "started STARTED " + customRoute), heard);
        assertEquals(Destination.Category.LOCATION, navigations.get(1).getDestination().getCategory());
        // The drawn route ends at the long-pressed point.
        assertNear(latLng(45, 30), last(drawnRoute()));
    }

    @Test
    public void longPressRightAfterStartPositioningOffersThePoint() {
        host = loaded(TestHost.settings());
        // Positioning starts, but no fix is walked before the long press.
        host.library.startPositioning("1");
        host.idle();

        host.map().longClickMap(latLng(45, 30));
        host.idle();

        assertTrue(host.activity.findViewById(R.id.get_me_there_button).isShown());
        // A marker stands exactly at the pressed point.
        assertTrue(host.map().markers().stream().anyMatch(m -> m.getPosition().equals(latLng(45, 30))));
    }

    @Test
    public void routeToALocationAfterAPoiWasSelectedGoesToThatLocation() throws Exception {
        positionedAt(TestHost.twoBuildingSettings(folder.newFolder()), "10", 6, 20);
        // A POI is selected first, and the location route below must win over it.
        host.library.selectPoi(poi("100"));
        host.idleUntil(() -> host.activity.findViewById(R.id.get_me_there_button).isShown());
        Coordinate target = plan.toCoordinate(new CartesianCoordinate(45, 30));

        host.library.findRouteToLocation(floor("11"), target.getLatitude(), target.getLongitude());
        host.idleUntil(() -> heard.size() == 2);

        String customRoute = host.activity.getString(R.string.zaltaren_custom_route);
        assertEquals(Arrays.asList("requested REQUESTED " + customRoute, "started STARTED " + customRoute), heard);
        // The destination holds the same coordinate that was requested.
        assertEquals(target, navigations.get(1).getDestination().getPoint().getCoordinate());
    }

    @Test
    public void refusedLongPressStartsNoRoute() throws Exception {
        positionedAt(TestHost.twoBuildingSettings(folder.newFolder()), "10", 6, 20);
        // A first route to a point inside is made and stopped, which leaves three entries in
        // heard: requested, started and finished.
        Coordinate inside = plan.toCoordinate(new CartesianCoordinate(45, 30));
        host.library.findRouteToLocation(floor("10"), inside.getLatitude(), inside.getLongitude());
        host.idleUntil(() -> heard.size() == 2);
        host.library.stopNavigation();
        host.idle();

        // 30 m east of the building, far from the Warehouse.
        Coordinate outside = plan.toCoordinate(new CartesianCoordinate(90, 20));
        // (90, 20) is outside the building, so the library refuses the point.
        host.library.findRouteToLocation(floor("10"), outside.getLatitude(), outside.getLongitude());
        String invalid = host.activity.getString(R.string.zaltaren_invalid_custom_point);
        // Waits for the refusal toast.
        host.idleUntil(() -> invalid.equals(ShadowToast.getTextOfLatestToast()));
        // The walk gives a refused route the chance to start; heard must still hold three entries.
        walk(at("10", 8, 20));

        assertEquals(3, heard.size());
        // Nothing is drawn after the refusal.
        assertTrue(drawnRoute().isEmpty());
    }

    // ------------------------------------------------------------------------------------------
    // 31. Guidance

    @Test
    public void guidanceFollowsTheWalkAcrossFloorsAndArrivalShowsRouteFinished() {
        positionedAt(TestHost.settings(), "10", 6, 20);
        host.library.findRouteToPoi(poi("103"));
        host.idleUntil(() -> heard.size() == 2);

        // Along floor 10 to the elevator at (30, 35), up, and along floor 11 to the Toilets.
        List<String> distances = new ArrayList<>();
        List<String> indications = new ArrayList<>();
        // Each step is followed by a read of the distance and the indication shown at that moment.
        for (ExternalLocation step : Arrays.asList(at("10", 8, 20), at("10", 20, 20), at("10", 30, 27), at("10", 30, 35))) {
            walk(step);
            distances.add(text(R.id.txt_meters_estimation));
            indications.add(text(R.id.tv_indication));
        }
        // While the user is on floor 10 the drawn route ends at the lift, because legs on other
        // floors are not visible.
        assertNear(latLng(30, 35), last(drawnRoute()));
        // Each distance must be smaller than the one before it. metres() turns "36.0 m" into 36.
        for (int i = 1; i < distances.size(); i++) {
            assertTrue(distances.toString(), metres(distances.get(i)) < metres(distances.get(i - 1)));
        }
        assertTrue(indications.contains("Go up to floor 1"));
        // The time estimate shown at the lift.
        assertEquals("1.0 min", text(R.id.txt_time_estimation));
        assertTrue(host.activity.findViewById(R.id.layout_next_indication).isShown());

        // The walk goes on along floor 11.
        walk(at("11", 30, 35), at("11", 20, 27.5), at("11", 10, 20));
        // Now the drawn leg is on floor 11 and ends at the Toilets, at (10, 30).
        assertNear(latLng(10, 30), last(drawnRoute()));
        assertEquals("Go ahead 10 meters", text(R.id.tv_indication));
        // (10, 27) is close enough to the Toilets to count as arrival.
        walk(at("11", 10, 27));

        Intent started = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(RouteFinishedActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Arrays.asList("requested REQUESTED Toilets", "started STARTED Toilets",
                "finished DESTINATION_REACHED Toilets"), heard);
        // The route is cleared once the destination is reached.
        assertTrue(drawnRoute().isEmpty());
    }

    @Test
    public void speakerButtonIsBackOnceDirectionsArrive() {
        navigatingToCafe();
        walk(at("10", 10, 20));
        // After a fix the speaker button shows again.
        assertTrue(host.activity.findViewById(R.id.imageView_speaker_tts).isShown());
    }

    @Test
    public void indicationIconIsBackAfterAnUpdateWithoutIndication() {
        navigatingToCafe();
        // The route view is found in the maps fragment's child fragment manager, not in the
        // activity's.
        RouteViewFragment routeView = (RouteViewFragment) host.library.mapsFragment.getChildFragmentManager()
                .findFragmentById(R.id.fragment_route_view);
        // The last two arguments are null, so this update carries no indication; the next fix must
        // bring the icon back.
        routeView.update("Cafe", "14 m", "1.0 min", "12:00", null, null);
        walk(at("10", 10, 20));
        assertTrue(host.activity.findViewById(R.id.imageView_indication).isShown());
    }

    @Test
    public void leavingTheRouteReroutesFromThereWithoutStartingAgain() {
        positionedAt(TestHost.settings(), "10", 6, 20);
        host.library.findRouteToPoi(poi("100"));
        host.idleUntil(() -> heard.size() == 2);
        walk(at("10", 8, 20));

        // (30, 20) is 18 m from the route to the Cafe: the new route goes back along y = 20.
        walk(at("10", 30, 20), at("10", 28, 20));

        // The new route passes the corner at (12, 20) and no longer the old start at (8, 20), so
        // it starts from where the user is.
        assertTrue(passes(drawnRoute(), 12, 20));
        assertFalse(passes(drawnRoute(), 8, 20));
        // Rerouting adds no "requested" or "started", so the host sees one navigation throughout.
        assertEquals(Arrays.asList("requested REQUESTED Cafe", "started STARTED Cafe"), heard);
        assertTrue(host.activity.findViewById(R.id.fragment_route_view).isShown());
    }

    // ------------------------------------------------------------------------------------------
    // 32. Stop or cancel

    @Test
    public void stopNavigationStopsAndClearsTheRoute() {
        // The four tests below stop the route in four different ways and check the same outcome.
        navigatingToCafe();

        host.library.stopNavigation();
        host.idle();

        assertStoppedAndCleared();
    }

    @Test
    public void cancelButtonStopsAndClearsTheRoute() {
        navigatingToCafe();

        host.activity.findViewById(R.id.cancel_route_visualization_button).performClick();
        host.idle();

        assertStoppedAndCleared();
    }

    @Test
    public void backPressStopsNavigationFirst() {
        navigatingToCafe();

        // true means the library consumed the back press.
        assertTrue(host.library.onBackPressed());
        host.idle();

        assertStoppedAndCleared();
    }

    @Test
    public void stoppingPositioningStopsNavigation() {
        navigatingToCafe();

        host.library.stopPositioning();
        host.idle();

        assertStoppedAndCleared();
    }

    @Test
    public void navigationOutlivesThePauseOfTheHostAndEndsWhenUnloaded() {
        navigatingToCafe();

        // The activity goes through pause, stop, start and resume while navigation runs.
        host.controller.pause().stop().start().resume();
        host.idle();
        walk(at("10", 10, 20));
        assertEquals(Arrays.asList("requested REQUESTED Cafe", "started STARTED Cafe"), heard);
        assertTrue(host.activity.findViewById(R.id.fragment_route_view).isShown());

        // Unloading ends the navigation as canceled.
        host.library.unload();
        host.idle();
        assertEquals("finished CANCELED Cafe", heard.get(heard.size() - 1));
        // host is set to null so @After does not stop anything on an unloaded library.
        host = null;
    }

    // ------------------------------------------------------------------------------------------
    // 33. The host's navigation listener

    @Test
    public void navigationListenerGetsTheDestinationAndStatusOfEachStep() {
        navigatingToCafe();
        host.library.stopNavigation();
        host.idle();

        // Requested, started and canceled: three callbacks, each with its own status.
        assertEquals(3, navigations.size());
        assertEquals(Navigation.Status.REQUESTED, navigations.get(0).getStatus());
        assertEquals(Navigation.Status.STARTED, navigations.get(1).getStatus());
        assertEquals(Navigation.Status.CANCELED, navigations.get(2).getStatus());
        for (Navigation navigation : navigations) {
            Destination destination = navigation.getDestination();
            assertEquals(Destination.Category.POI, destination.getCategory());
            assertEquals("100", destination.getIdentifier());
            assertEquals("Cafe", destination.getName());
            // Every step carries the POI's own position as the destination's point.
            assertEquals(poi("100").getPosition(), destination.getPoint());
        }
    }

    @Test
    public void startedNavigationCarriesTheRouteItDraws() throws Exception {
        positionedAt(TestHost.twoBuildingSettings(folder.newFolder()), "10", 6, 20);
        host.library.findRouteToPoi(poi("103"));
        host.idleUntil(() -> heard.size() == 2);
        // The walk stays at the start position, so guidance runs without the route changing.
        walk(at("10", 6, 20));

        Route route = navigations.get(1).getRoute();
        // The route runs over floors 10 then 11. Its first segment's points equal drawnRoute,
        // which shows only the floor-10 leg.
        assertEquals(poi("103").getPosition(), route.getTo());
        assertEquals(Arrays.asList("10", "11"), route.getSegments().stream().map(RouteSegment::getFloorIdentifier).collect(Collectors.toList()));
        assertEquals(route.getSegments().get(0).getPoints().stream().map(p -> new LatLng(p.getCoordinate().getLatitude(),
                p.getCoordinate().getLongitude())).collect(Collectors.toList()), drawnRoute());
        host.library.stopNavigation();
        host.idle();
        // The canceled navigation carries the same Route instance as the started one.
        assertSame(route, navigations.get(2).getRoute());
    }

    // ------------------------------------------------------------------------------------------

    private void navigatingToCafe() {
        positionedAt(TestHost.settings(), "10", 6, 20);
        host.library.findRouteToPoi(poi("100"));
        host.idleUntil(() -> heard.size() == 2);
        walk(at("10", 8, 20));
        // Fails early if no route was drawn, before any of the stopping tests runs.
        assertFalse(drawnRoute().isEmpty());
    }

    private void assertStoppedAndCleared() {
        // The last callback heard must be the cancellation.
        assertEquals("finished CANCELED Cafe", heard.get(heard.size() - 1));
        assertTrue(drawnRoute().isEmpty());
        assertFalse(host.activity.findViewById(R.id.fragment_route_view).isShown());
    }

    /** The host loads the library and listens for navigation; the sample building's data comes
     * from the server through the SDK, as a host gets its POIs. */
    private TestHost loaded(LibrarySettings settings) {
        TestHost loaded = new TestHost(settings);
        loaded.library.load();
        loaded.idleUntil(() -> !loaded.results.isEmpty());
        // Any other first result means the building data below could not be used.
        assertEquals("onSuccess", loaded.results.get(0));
        loaded.library.setOnNavigationListener(new OnNavigationListener() {
            @Override
            public void onNavigationRequested(Navigation navigation) {
                hear("requested", navigation);
            }

            @Override
            public void onNavigationStarted(Navigation navigation) {
                hear("started", navigation);
            }

            @Override
            public void onNavigationError(Navigation navigation, NavigationError navigationError) {
                error = navigationError;
                hear("error", navigation);
            }

            @Override
            public void onNavigationFinished(Navigation navigation) {
                hear("finished", navigation);
            }
        });
        // The device: location permissions granted, location services on, the positioning
        // service bindable.
        loaded.grantLocation(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        // Location services on, in addition to the permissions granted above.
        loaded.setGps(true);
        loaded.bindGroundTruthService();
        ZaltarenSdk.communicationManager().fetchBuildingInfo("1", new Handler<BuildingInfo>() {
            @Override
            public void onSuccess(BuildingInfo info) {
                building = info;
            }

            @Override
            public void onFailure(Error failure) {
            }
        });
        // The building info arrives through the SDK's handler only when the looper runs.
        loaded.idleUntil(() -> building != null);
        Building sample = building.getBuilding();
        // plan uses the building's own size, centre and rotation, so every metre used in the tests
        // maps onto the plan the library draws.
        plan = new CoordinateConverter(sample.getDimensions(), sample.getCenter(), sample.getRotation());
        return loaded;
    }

    /** Loaded, positioning started in the sample building and a first position measured. */
    private void positionedAt(LibrarySettings settings, String floorId, double x, double y) {
        // Sets host, which the other helpers and @After use.
        host = loaded(settings);
        host.library.startPositioning("1");
        host.idle();
        walk(at(floorId, x, y));
    }

    private void hear(String callback, Navigation navigation) {
        // For example, "started STARTED Cafe"; the Navigation is kept as well for the detailed
        // checks.
        heard.add(callback + " " + navigation.getStatus() + " " + navigation.getDestination().getName());
        navigations.add(navigation);
    }

    /** Notes where each route it is handed goes. */
    private static NavigationController.RouteListener routesTo(List<Point> destinations) {
        // Only onSuccess records anything, so a list that stays empty means that listener got no
        // route.
        return new NavigationController.RouteListener() {
            @Override
            public void onSuccess(Route route) {
                destinations.add(route.getTo());
            }

            @Override
            public void onFailure(Error failure) {
            }

            @Override
            public void onProgress(NavigationProgress progress) {
            }

            @Override
            public void onDestinationReached() {
            }

            @Override
            public void onUserOutsideRoute() {
            }
        };
    }

    /** The device measures these positions, one a second. */
    private void walk(ExternalLocation... steps) {
        LocationManager.simulateWalk(Arrays.asList(steps));
        // The loop runs one more time than there are steps, so two steps advance three seconds and
        // the last position is handled before the walk returns.
        for (int i = 0; i <= steps.length; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(1, java.util.concurrent.TimeUnit.SECONDS);
        }
    }

    private ExternalLocation at(String floorId, double x, double y) {
        // Fixes here have an accuracy of 1, tighter than the 2 used in the other test files.
        return new ExternalLocation("1", floorId, plan.toCoordinate(new CartesianCoordinate(x, y)), 1f, null);
    }

    private LatLng latLng(double x, double y) {
        Coordinate coordinate = plan.toCoordinate(new CartesianCoordinate(x, y));
        return new LatLng(coordinate.getLatitude(), coordinate.getLongitude());
    }

    private Poi poi(String id) {
        for (Poi poi : building.getIndoorPOIs()) {
            if (poi.getIdentifier().equals(id)) {
                return poi;
            }
        }
        // An unknown id fails the test with that id in the message.
        throw new AssertionError("no POI " + id);
    }

    private Floor floor(String id) {
        for (Floor floor : building.getFloors()) {
            if (floor.getIdentifier().equals(id)) {
                return floor;
            }
        }
        throw new AssertionError("no floor " + id);
    }

    private String text(int id) {
        // Reads a text view in the host's activity by its resource id.
        return ((TextView) host.activity.findViewById(id)).getText().toString();
    }

    /** The points of the route polylines on the map. */
    private List<LatLng> drawnRoute() {
        List<LatLng> points = new ArrayList<>();
        for (StandInPolyline polyline : host.map().polylines()) {
            // Hidden polylines are skipped, so legs on other floors and cleared routes do not
            // count.
            if (polyline.isVisible()) {
                points.addAll(polyline.getPoints());
            }
        }
        return points;
    }

    private boolean passes(List<LatLng> points, double x, double y) {
        LatLng point = latLng(x, y);
        for (LatLng drawn : points) {
            // A tolerance of 1e-7 degrees, about a centimetre, absorbs rounding in the conversion.
            if (Math.abs(drawn.latitude - point.latitude) < 1e-7 && Math.abs(drawn.longitude - point.longitude) < 1e-7) {
                return true;
            }
        }
        return false;
    }

    private static void assertNear(LatLng expected, LatLng actual) {
        assertEquals(expected.latitude, actual.latitude, 1e-7);
        assertEquals(expected.longitude, actual.longitude, 1e-7);
    }

    /** "36.0 m" gives 36. */
    private static double metres(String text) {
        // Throws NumberFormatException if the text carries another unit.
        return Double.parseDouble(text.replace(" m", ""));
    }

    private static LatLng last(List<LatLng> points) {
        // An empty list fails as an assertion rather than with an index exception.
        assertFalse(points.isEmpty());
        return points.get(points.size() - 1);
    }

    /** A copy of the sample server whose building 1 has these paths (none when null). */
    private LibrarySettings serverWithPaths(String paths) throws Exception {
        File root = TestHost.copyOfSampleServer(folder.getRoot());
        File pathsFile = new File(root, "buildings/1/paths.json");
        if (paths == null) {
            // The delete must succeed, or a null path would still run with the old graph.
            assertTrue(pathsFile.delete());
        } else {
            Files.write(pathsFile.toPath(), paths.getBytes(StandardCharsets.UTF_8));
        }
        LibrarySettings settings = TestHost.settings();
        // The settings point the library at this edited copy.
        settings.setDashboardUrl(root.toURI().toString());
        return settings;
    }
}
