/*
 * Checks how the library shows buildings on the map and reports them to the host. It covers the
 * swap between marker and floor plan with zoom, the load, active-building and user-interaction
 * listeners, the building card and info sheet, two-building settings, and BuildingRepository used
 * directly. Helpers find a visible marker by its snippet or the visible floor plan, move the
 * camera by gesture to the building's centre, and fetch child fragment views of the maps fragment.
 * Snippets join building, floor and POI identifiers, so "1-10-100" is POI "100" on floor "10" of
 * building "1" and "1" is the building's own marker. Repository tests reset process state first so
 * no earlier load remains.
 */
package es.zaltaren.wayfinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import es.zaltaren.maps.internal.BuildingRepository;
import es.zaltaren.maps.internal.BuildingState;
import es.zaltaren.maps.internal.CurrentBuildingProvider;
import es.zaltaren.maps.internal.GeoPoint;
import es.zaltaren.maps.library.R;
import es.zaltaren.maps.library.ui.dialogs.BuildingInfoDialog;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.Poi;
import es.zaltaren.standin.maps.StandInGroundOverlay;
import es.zaltaren.standin.maps.StandInMarker;

/**
 * Jobs 17 to 21: browsing the buildings on the map and the listeners that report them, as a host
 * app and its user run them on the sample server (building "1", "Sample Office", floors "10" and
 * "11"). The library starts over the building at zoom 15. Job 17 is also run on the copy with a
 * second building "2" beside it, both in the opening view (TestHost.twoBuildingSettings).
 */
@RunWith(RobolectricTestRunner.class)
public class BuildingsOnMapTest {

    /**
     * Building "1"'s centre; camera targets, the building marker and plan bounds are compared with
     * it using exact LatLng equality.
     */
    static final LatLng CENTER = new LatLng(40.4168, -3.7038);

    /**
     * JUnit gives each test a fresh directory and deletes it afterwards; twoBuildingSettings
     * receives its root.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Skips removed and hidden markers so stale ones left on the map do not count; returns the
     * first match, or null.
     */
    static StandInMarker shownMarker(TestHost host, String snippet) {
        for (StandInMarker marker : host.map().markers()) {
            if (!marker.isRemoved() && marker.isVisible() && snippet.equals(marker.getSnippet())) {
                return marker;
            }
        }
        return null;
    }

    /**
     * The first visible, non-removed ground overlay, which is the floor plan shown, or null when
     * no plan is drawn.
     */
    static StandInGroundOverlay shownPlan(TestHost host) {
        for (StandInGroundOverlay overlay : host.map().groundOverlays()) {
            if (!overlay.isRemoved() && overlay.isVisible()) {
                return overlay;
            }
        }
        return null;
    }

    /**
     * A gesture move, as a user would make, always to CENTER with zero tilt and bearing, so only
     * the zoom changes between calls.
     */
    static void zoomTo(TestHost host, float zoom) {
        host.map().moveCameraByGesture(new CameraPosition(CENTER, zoom, 0, 0));
    }

    /**
     * Looks up a child fragment by container id; a null result would make getView throw a
     * NullPointerException here.
     */
    static View childView(TestHost host, int id) {
        Fragment child = host.library.mapsFragment.getChildFragmentManager().findFragmentById(id);
        return child.getView();
    }

    // Job 17: low zoom shows the building's marker, high zoom its floor plan and the floor's POIs.
    @Test
    public void browsingSwapsTheBuildingMarkerAndTheFloorPlanWithTheZoom() {
        TestHost host = TestHost.loaded();
        // The library opens at zoom 15, so the first drawing shows the plan, and waiting for POI
        // "100" ensures that drawing has finished.
        host.idleUntilDrawn(() -> shownMarker(host, "1-10-100") != null);

        StandInGroundOverlay plan = shownPlan(host);
        assertNotNull(plan);
        assertTrue(plan.getBounds().contains(CENTER));
        assertNotNull(shownMarker(host, "1-10-101"));
        // The building marker stays hidden while its plan is shown.
        assertNull(shownMarker(host, "1"));

        zoomTo(host, 12);
        // At zoom 12 the plan and POIs give way to the building marker; the wait ends when POI
        // "100" is gone.
        host.idleUntilDrawn(() -> shownMarker(host, "1-10-100") == null);

        assertNotNull(shownMarker(host, "1"));
        assertEquals(CENTER, shownMarker(host, "1").getPosition());
        assertNull(shownPlan(host));
        assertNull(shownMarker(host, "1-10-101"));

        // Zooming back to 18 must restore the plan and hide the building marker again.
        zoomTo(host, 18);
        host.idleUntilDrawn(() -> shownMarker(host, "1-10-100") != null);

        assertNotNull(shownPlan(host));
        assertNull(shownMarker(host, "1"));
    }

    // Job 18: the load listener hears the building list, the building's detail and its floor plan.
    @Test
    public void loadListenerHearsBuildingsBuildingAndFloorPlan() {
        List<String> heard = new ArrayList<>();
        TestHost host = new TestHost(TestHost.settings());
        host.library.setOnLoadBuildingsListener(new OnLoadBuildingsListener() {
            @Override
            public void onBuildingsLoaded(List<Building> buildings) {
                for (Building building : buildings) {
                    heard.add("buildings " + building.getIdentifier() + " " + building.getName());
                }
            }

            @Override
            public void onBuildingLoaded(Building building) {
                heard.add("building " + building.getIdentifier());
            }

            @Override
            public void onFloorImageLoaded(Building building, Floor floor) {
                heard.add("plan " + building.getIdentifier() + "/" + floor.getIdentifier());
            }
        });
        host.library.load();
        // Waits for the plan of floor "10", the last event this test needs.
        host.idleUntil(() -> heard.contains("plan 1/10"));

        // The building list must be the very first event, ahead of the building's detail and any
        // plan.
        assertEquals("buildings 1 Sample Office", heard.get(0));
        assertTrue(heard.contains("building 1"));
        assertTrue(heard.indexOf("building 1") < heard.indexOf("plan 1/10"));
    }

    // Job 18, through the repository: a building's floors asked for before the library has loaded
    // (no server yet) are reported as an error.
    @Test
    public void floorsAskedForBeforeTheLibraryLoadsAreAnError() {
        // Clears the process-wide state so no server from an earlier test is left.
        TestHost.resetProcessState();
        List<String> heard = new ArrayList<>();

        BuildingRepository.getInstance().loadBuilding(state(1, "Sample Office"), new CurrentBuildingProvider.DataCallback<BuildingState>() {
            @Override
            public void onSuccess(BuildingState building) {
                heard.add("loaded");
            }

            @Override
            public void onError() {
                heard.add("error");
            }
        });

        // Asserted straight after the call with no idling, so the error is reported synchronously.
        assertEquals(Arrays.asList("error"), heard);
    }

    // Job 19: the building in view at high zoom is active; zooming out leaves none active.
    @Test
    public void activeBuildingFollowsTheCamera() {
        List<String> heard = new ArrayList<>();
        TestHost host = new TestHost(TestHost.settings());
        host.library.setOnActiveBuildingListener(new OnActiveBuildingListener() {
            @Override
            public void onActiveBuildingChange(Building building) {
                heard.add("active " + building.getIdentifier());
            }

            @Override
            public void onNoActiveBuilding() {
                heard.add("none");
            }
        });
        host.library.load();
        host.idleUntil(() -> heard.contains("active 1"));
        // Checks the latest event, not merely that "active 1" appeared at some point.
        assertEquals("active 1", heard.get(heard.size() - 1));

        zoomTo(host, 12);
        // heard is never empty here, because the earlier wait needed "active 1", so reading the
        // last element cannot throw.
        host.idleUntil(() -> heard.get(heard.size() - 1).equals("none"));

        assertEquals("none", heard.get(heard.size() - 1));
    }

    // Job 20: map ready, a touch of the map and a tap on the building's marker reach the host.
    @Test
    public void userInteractionsReachTheHost() {
        List<String> heard = new ArrayList<>();
        TestHost host = new TestHost(TestHost.settings());
        host.library.setUserInteractionsListener(new OnUserInteractionListener() {
            @Override
            public void onMapReady() {
                heard.add("ready");
            }

            @Override
            public void onMapTouched(LatLng latLng) {
                heard.add("touched " + latLng.latitude + "," + latLng.longitude);
            }

            @Override
            public void onBuildingMarkerSelected(Building building) {
                heard.add("marker " + building.getIdentifier());
            }
        });
        host.library.load();
        // Waits for the load to finish before any touch or tap is simulated.
        host.idleUntil(() -> !host.results.isEmpty());

        host.map().clickMap(new LatLng(40.5, -3.5));
        zoomTo(host, 12);
        host.idle();
        // At zoom 12 the building's marker "1" is shown and can be clicked.
        host.map().clickMarker(shownMarker(host, "1"));
        host.idle();

        // The zoom gesture adds no event, so the log holds only ready, the touch and the marker
        // tap, in that order.
        assertEquals(Arrays.asList("ready", "touched 40.5,-3.5", "marker 1"), heard);
    }

    // Job 21: tapping the building's marker shows its card; "go inside" zooms into it; the info
    // button opens the building's sheet (once a tap on the map has turned the feature flag on).
    @Test
    public void tappingABuildingShowsItsCardAndSheet() {
        TestHost host = TestHost.loaded();
        zoomTo(host, 12);
        host.tapMapToEnableFeatures();
        host.idle();
        View card = childView(host, R.id.fragment_info_view);
        // The card stays hidden until a building marker is tapped.
        assertFalse(card.isShown());

        host.map().clickMarker(shownMarker(host, "1"));
        host.idle();

        assertTrue(card.isShown());
        assertEquals("Sample Office", ((TextView) card.findViewById(R.id.txt_active_building)).getText().toString());
        View goInside = card.findViewById(R.id.btn_go_inside);
        assertTrue(goInside.isShown());

        goInside.performClick();
        host.idleUntil(() -> shownPlan(host) != null);

        assertEquals(CENTER, host.map().getCameraPosition().target);
        // "Go inside" must zoom in beyond 14 on the centre, where the plan is drawn.
        assertTrue(host.map().getCameraPosition().zoom > 14);
        // Once inside, the go-inside button is hidden.
        assertFalse(goInside.isShown());

        card.findViewById(R.id.btn_info).performClick();
        host.idle();

        BuildingInfoDialog sheet = null;
        // Keeps the last BuildingInfoDialog among the activity's fragments, or null if the info
        // button opened none.
        for (Fragment fragment : host.activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BuildingInfoDialog) {
                sheet = (BuildingInfoDialog) fragment;
            }
        }
        assertNotNull(sheet);
        assertEquals("Sample Office", ((TextView) sheet.getView().findViewById(R.id.txt_name)).getText().toString());
        assertEquals("1 Sample Street", ((TextView) sheet.getView().findViewById(R.id.txt_building_address)).getText().toString());
    }

    // Job 17 with two buildings in view: selecting the Cafe takes building "2" out of view, and its
    // reset leaves building "1"'s plan and POIs on the map.
    @Test
    public void leavingOneBuildingKeepsTheOthersPlanAndPois() throws IOException {
        TestHost host = TestHost.loaded(TestHost.twoBuildingSettings(folder.getRoot()));
        host.idleUntilDrawn(() -> shownMarker(host, "1-10-101") != null);
        Poi cafe = null;
        // Finds POI "100" in building "1"'s info; cafe stays null if that POI is absent.
        for (Poi poi : host.buildingInfo("1").getIndoorPOIs()) {
            if (poi.getIdentifier().equals("100")) {
                cafe = poi;
            }
        }
        List<String> heard = new ArrayList<>();

        host.library.selectPoi(cafe, BuildingActionsTest.recorder(heard));
        host.idleUntil(() -> heard.contains("concluded"));
        // After the action concludes, waits for the redraw to put POI "101" back on the map.
        host.idleUntilDrawn(() -> shownMarker(host, "1-10-101") != null);

        // The plan shown is still building "1"'s, since it covers its centre.
        assertTrue(shownPlan(host).getBounds().contains(CENTER));
        assertNotNull(shownMarker(host, "1-10-100"));
        assertNotNull(shownMarker(host, "1-10-101"));
    }

    // Job 17 with two buildings in view: centring building "2" at high zoom draws its plan and POI
    // once its floors have loaded.
    @Test
    public void centringTheOtherBuildingInViewDrawsItsPlanAndPoi() throws IOException {
        TestHost host = TestHost.loaded(TestHost.twoBuildingSettings(folder.getRoot()));
        host.idleUntilDrawn(() -> shownMarker(host, "1-10-100") != null);

        // Uses the overload without a callback, so the test waits on the drawn POI marker instead.
        host.library.centerBuilding(host.buildingInfo("2").getBuilding());
        host.idleUntilDrawn(() -> shownMarker(host, "2-20-200") != null);

        assertNotNull(shownMarker(host, "2-20-200"));
        // shownPlan returns the first visible overlay, so this passes when that overlay reaches
        // building "2"'s point.
        assertTrue(shownPlan(host).getBounds().contains(new LatLng(40.4150, -3.7010)));
    }

    // Job 17, through the repository: with building "1" stored, storing building "2" keeps both.
    @Test
    public void storingTheOtherBuildingKeepsBoth() {
        TestHost.resetProcessState();
        BuildingRepository repository = BuildingRepository.getInstance();
        // Stores a list first, then a single building, to check that the single save adds to the
        // list rather than replacing it.
        repository.saveBuildings(Arrays.asList(state(1, "Sample Office")));

        repository.saveBuilding(state(2, "Warehouse"));

        assertEquals("Sample Office", repository.getBuilding(1).buildingName);
        assertEquals("Warehouse", repository.getBuilding(2).buildingName);
    }

    /**
     * Builds a BuildingState at CENTER with the given name; buildingId is assigned after
     * construction because the constructor takes no identifier.
     */
    static BuildingState state(int id, String name) {
        BuildingState state = new BuildingState(name, new GeoPoint(CENTER.latitude, CENTER.longitude), 0, new ArrayList<>());
        state.buildingId = id;
        return state;
    }
}
