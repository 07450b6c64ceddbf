/*
 * Drives the host commands centerBuilding, the enableOneBuildingMode overloads with
 * releaseOneBuildingMode, and changeGeofencesColor against the sample server, then inspects the
 * map's camera, bounds and polygons. Static helpers get the building through the host's load
 * listener, fetch BuildingInfo and geofences straight from the SDK, find a floor by identifier and
 * record ActionsCallback events. Other tests in the package reuse these helpers. Each helper waits
 * with host.idleUntil until its asynchronous result arrives, so callers receive filled values.
 */
package es.zaltaren.wayfinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.BuildingInfo;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.Geofence;
import es.zaltaren.sdk.utils.Handler;
import es.zaltaren.standin.maps.StandInPolygon;
import es.zaltaren.wayfinding.actions.ActionsCallback;

/**
 * Jobs 12, 13 and 16: the host's commands on a building of the sample server (building "1", its
 * geofence "Meeting room" on floor "11").
 */
@RunWith(RobolectricTestRunner.class)
public class BuildingActionsTest {

    /**
     * Shared with BuildingsOnMapTest so both classes assert against the same building centre.
     */
    static final LatLng CENTER = BuildingsOnMapTest.CENTER;

    /** Loads the library and hands back the sample building as the host's load listener gets it. */
    static Building loadedBuilding(TestHost host) {
        // Filled by onBuildingsLoaded, which is the only callback this helper uses.
        List<Building> buildings = new ArrayList<>();
        host.library.setOnLoadBuildingsListener(new OnLoadBuildingsListener() {
            @Override
            public void onBuildingsLoaded(List<Building> loaded) {
                buildings.addAll(loaded);
            }

            @Override
            public void onBuildingLoaded(Building building) {
            }

            @Override
            public void onFloorImageLoaded(Building building, Floor floor) {
            }
        });
        host.library.load();
        // Waits for both the host's results and the building list, so get(0) runs only after a
        // finished load has produced at least one building.
        host.idleUntil(() -> !host.results.isEmpty() && !buildings.isEmpty());
        return buildings.get(0);
    }

    /** What the host reads from the SDK: the building's floors and POIs. */
    static BuildingInfo buildingInfo(TestHost host) {
        // A one-element array lets the anonymous handler store the result in a variable this
        // method can read after the wait.
        BuildingInfo[] info = new BuildingInfo[1];
        ZaltarenSdk.communicationManager().fetchBuildingInfo("1", new Handler<BuildingInfo>() {
            @Override
            public void onSuccess(BuildingInfo result) {
                info[0] = result;
            }

            @Override
            public void onFailure(Error error) {
            }
        });
        // onFailure records nothing, so a failed fetch leaves info[0] null and this condition is
        // never met.
        host.idleUntil(() -> info[0] != null);
        return info[0];
    }

    /**
     * Linear search by identifier that returns null when no floor matches.
     */
    static Floor floor(BuildingInfo info, String id) {
        for (Floor floor : info.getFloors()) {
            if (floor.getIdentifier().equals(id)) {
                return floor;
            }
        }
        return null;
    }

    /**
     * Appends "started" and "concluded" in call order, so tests can assert both which events
     * happened and in what order.
     */
    static ActionsCallback recorder(List<String> heard) {
        return new ActionsCallback() {
            @Override
            public void onActionStarted() {
                heard.add("started");
            }

            @Override
            public void onActionConcluded() {
                heard.add("concluded");
            }
        };
    }

    // Job 12: from far away, the building is centred and the callback hears started, then concluded.
    @Test
    public void centerBuildingMovesTheCameraToIt() {
        TestHost host = new TestHost(TestHost.settings());
        Building building = loadedBuilding(host);
        // Latitude 30 at zoom 5 puts the camera far from the building, so centring must really
        // move it.
        host.map().moveCameraByGesture(new CameraPosition(new LatLng(30, 0), 5, 0, 0));
        host.idle();
        List<String> heard = new ArrayList<>();

        host.library.centerBuilding(building, recorder(heard));
        // Waiting on "concluded" ensures the camera move has finished before its position is read.
        host.idleUntil(() -> heard.contains("concluded"));

        assertEquals(Arrays.asList("started", "concluded"), heard);
        assertEquals(CENTER, host.map().getCameraPosition().target);
        // Zoom is a float, so it is compared within 0.001 of the settings' initial zoom.
        assertEquals(host.library.getLibrarySettings().getInitialZoom(), host.map().getCameraPosition().zoom, 0.001);
        // At the initial zoom the building's floor plan must be drawn as well.
        assertNotNull(BuildingsOnMapTest.shownPlan(host));
    }

    // Job 13: each of the three overloads keeps the camera on the building; release frees it.
    @Test
    public void oneBuildingModeKeepsTheCameraOnTheBuilding() {
        TestHost host = new TestHost(TestHost.settings());
        Building building = loadedBuilding(host);
        // The three overloads take no argument, the Building, and the identifier "1"; each is run
        // in turn on the same host.
        List<Runnable> overloads = Arrays.asList(
                () -> host.library.enableOneBuildingMode(),
                () -> host.library.enableOneBuildingMode(building),
                () -> host.library.enableOneBuildingMode("1"));

        for (Runnable enable : overloads) {
            // The camera is reset far away before each overload, so enabling the mode has to bring
            // it back.
            host.map().moveCameraByGesture(new CameraPosition(new LatLng(30, 0), 5, 0, 0));
            enable.run();
            host.idleUntil(() -> host.map().getLatLngBoundsForCameraTarget() != null);

            LatLngBounds bounds = host.map().getLatLngBoundsForCameraTarget();
            assertNotNull(bounds);
            assertTrue(bounds.contains(CENTER));
            // The mode makes the current zoom also the lowest zoom allowed.
            assertEquals(host.map().getCameraPosition().zoom, host.map().getMinZoomPreference(), 0.001);
            // A second far gesture checks that the camera target cannot leave the bounds.
            host.map().moveCameraByGesture(new CameraPosition(new LatLng(30, 0), 5, 0, 0));
            assertTrue(bounds.contains(host.map().getCameraPosition().target));

            host.library.releaseOneBuildingMode();
            host.idle();

            // Release must clear the bounds; otherwise the next overload's wait for non-null
            // bounds would pass at once.
            assertNull(host.map().getLatLngBoundsForCameraTarget());
        }
    }

    // Job 16: the host's colour replaces the default fill of the building's geofence on its floor.
    @Test
    public void changeGeofencesColorPaintsTheGeofences() {
        TestHost host = new TestHost(TestHost.settings());
        Building building = loadedBuilding(host);
        // Selects floor "11", where the geofence lies, so its polygon is drawn before it is
        // recoloured.
        host.library.selectFloor(floor(buildingInfo(host), "11"));
        host.idleUntil(() -> shownPolygon(host) != null);
        List<Geofence> geofences = new ArrayList<>();
        ZaltarenSdk.communicationManager().fetchGeofencesFromBuilding(building, new Handler<List<Geofence>>() {
            @Override
            public void onSuccess(List<Geofence> result) {
                geofences.addAll(result);
            }

            @Override
            public void onFailure(Error error) {
            }
        });
        host.idleUntil(() -> !geofences.isEmpty());
        // A single colour key maps to every fetched geofence.
        Map<Integer, List<Geofence>> colours = Collections.singletonMap(Color.GREEN, geofences);

        host.library.changeGeofencesColor(colours);
        // Waits until the shown polygon has actually been repainted, not just drawn.
        host.idleUntil(() -> shownPolygon(host) != null && shownPolygon(host).getFillColor() == Color.GREEN);

        assertEquals(Color.GREEN, shownPolygon(host).getFillColor());
    }

    /**
     * Returns the last polygon that is neither removed nor hidden, so the later-listed one wins
     * when several are shown; returns null when none is shown.
     */
    static StandInPolygon shownPolygon(TestHost host) {
        StandInPolygon shown = null;
        for (StandInPolygon polygon : host.map().polygons()) {
            if (!polygon.isRemoved() && polygon.isVisible()) {
                shown = polygon;
            }
        }
        return shown;
    }
}
