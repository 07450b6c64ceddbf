/*
 * Drives floor and POI selection on the sample building, both from host calls and from user taps,
 * and checks three things: which markers, plans and geofence polygons are drawn, where the camera
 * ends up, and what the host's floor and POI listeners hear, in order. Each test builds a host
 * through listeningHost. That host records every callback as a short string in one shared list, so
 * a single list equality checks both the content and the order of the callbacks. Marker keys
 * combine building, floor and POI identifiers, so "1-11-102" is POI "102" on floor "11" of
 * building "1". The helpers childView, text and tap reach into the maps fragment's child fragments
 * and simulate a real finger tap. Other test classes reuse these helpers.
 */
package es.zaltaren.wayfinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import es.zaltaren.maps.internal.LevelPickerPresenter;
import es.zaltaren.maps.internal.LevelPickerView;
import es.zaltaren.maps.library.R;
import es.zaltaren.maps.library.ui.dialogs.PoiInfoDialog;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.Poi;

/**
 * Jobs 14, 15, 22 and 23: floors and POIs of the sample building "1" (floor "10", "Ground floor",
 * with POIs "100" Cafe and "101" Reception; floor "11", "First floor", with "102" and "103" and
 * the geofence "Meeting room"), and across buildings on the two-building copy of the server. The
 * library starts on the ground floor.
 */
@RunWith(RobolectricTestRunner.class)
public class FloorsAndPoisTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Uses the default settings; the overload below takes settings so a test can load the
     * two-building server instead.
     */
    static TestHost listeningHost(List<String> heard) {
        return listeningHost(heard, TestHost.settings());
    }

    /** A host that has loaded the library and listens to floor changes and POI selections. */
    public static TestHost listeningHost(List<String> heard, LibrarySettings settings) {
        TestHost host = new TestHost(settings);
        // Listeners are set before load() so no callback fired during loading is missed; the
        // lambda names the old floor, the new floor and the building, as in "floor 10>11 in 1".
        host.library.setOnFloorChangeListener((oldFloor, newFloor, building) ->
                heard.add("floor " + oldFloor.getIdentifier() + ">" + newFloor.getIdentifier() + " in " + building.getIdentifier()));
        host.library.setOnPoiSelectionListener(new OnPoiSelectionListener() {
            @Override
            public void onPoiSelected(Poi poi, Floor atFloor, Building inBuilding) {
                heard.add("poi " + poi.getIdentifier() + " on " + atFloor.getIdentifier() + " in " + inBuilding.getIdentifier());
            }

            @Override
            public void onPoiDeselected(Building inBuilding) {
                heard.add("deselected in " + inBuilding.getIdentifier());
            }
        });
        host.library.load();
        // Returns only once the load has reported a result, so every test starts from a loaded
        // library showing the ground floor.
        host.idleUntil(() -> !host.results.isEmpty());
        return host;
    }

    /**
     * Looks the child fragment up by its container id in the maps fragment's child manager; it
     * fails with a NullPointerException if no such fragment is attached.
     */
    static View childView(TestHost host, int id) {
        Fragment child = host.library.mapsFragment.getChildFragmentManager().findFragmentById(id);
        return child.getView();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The user's tap on a row of a list: a touch down and up at its centre. */
    static void tap(RecyclerView list, View row) {
        // Both events share the same down time and the up comes 50 ms later, which reads as a
        // short tap rather than a long press; the point is in the list's own coordinates because
        // the row's left and top are measured relative to its parent list.
        long now = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        // MotionEvent.obtain hands out pooled objects, so they are returned once dispatched.
        down.recycle();
        up.recycle();
    }

    // Job 14: the host selects the first floor; the map shows its POIs and the host hears the change.
    @Test
    public void selectFloorShowsThatFloor() {
        List<String> heard = new ArrayList<>();
        TestHost host = listeningHost(heard);
        // Waits for the ground-floor Cafe marker so the floor change below starts from a drawn
        // ground floor.
        host.idleUntilDrawn(() -> BuildingsOnMapTest.shownMarker(host, "1-10-100") != null);

        host.library.selectFloor(BuildingActionsTest.floor(BuildingActionsTest.buildingInfo(host), "11"));
        host.idleUntilDrawn(() -> BuildingsOnMapTest.shownMarker(host, "1-11-102") != null);

        assertEquals(Arrays.asList("floor 10>11 in 1"), heard);
        assertNotNull(BuildingsOnMapTest.shownMarker(host, "1-11-103"));
        // Switching floors removes the ground floor's markers as well as adding the new ones.
        assertNull(BuildingsOnMapTest.shownMarker(host, "1-10-100"));
        assertNotNull(BuildingsOnMapTest.shownPlan(host));
    }

    // Job 14 across buildings: a floor of another building shows that building, then the floor;
    // the host hears the floor change in the building that holds it.
    @Test
    public void selectFloorOfAnotherBuildingShowsThatBuildingFirst() throws Exception {
        List<String> heard = new ArrayList<>();
        TestHost host = listeningHost(heard, TestHost.twoBuildingSettings(folder.getRoot()));
        host.idleUntilDrawn(() -> BuildingsOnMapTest.shownMarker(host, "1-10-100") != null);

        host.library.selectFloor(BuildingActionsTest.floor(host.buildingInfo("2"), "20"));
        host.idleUntilDrawn(() -> BuildingsOnMapTest.shownMarker(host, "2-20-200") != null);
        // Nothing is heard: moving to a floor of another building switches buildings without
        // raising a floor change.
        assertEquals(Arrays.asList(), heard);
        // The camera is expected to centre on building "2" at latitude 40.4150, longitude -3.7010,
        // within 1e-4 degrees.
        assertEquals(40.4150, host.map().getCameraPosition().target.latitude, 1e-4);
        assertEquals(-3.7010, host.map().getCameraPosition().target.longitude, 1e-4);

        host.library.selectFloor(BuildingActionsTest.floor(host.buildingInfo("1"), "11"));
        host.idleUntilDrawn(() -> BuildingsOnMapTest.shownMarker(host, "1-11-102") != null);
        // Back in building "1" the change from its remembered ground floor "10" to "11" is heard,
        // and the camera returns to the first building's centre.
        assertEquals(Arrays.asList("floor 10>11 in 1"), heard);
        assertEquals(BuildingsOnMapTest.CENTER.latitude, host.map().getCameraPosition().target.latitude, 1e-4);
    }

    // Job 15: from far away the host selects the Cafe: the building is shown, then the POI.
    @Test
    public void selectPoiShowsTheBuildingThenThePoi() {
        List<String> heard = new ArrayList<>();
        TestHost host = listeningHost(heard);
        Poi cafe = null;
        for (Poi poi : BuildingActionsTest.buildingInfo(host).getIndoorPOIs()) {
            if (poi.getIdentifier().equals("100")) {
                cafe = poi;
            }
        }
        // Moves the camera far from the building at zoom 5 through a gesture, so selectPoi has to
        // bring the building into view before it can show the POI.
        host.map().moveCameraByGesture(new CameraPosition(new LatLng(30, 0), 5, 0, 0));
        host.idle();

        // The recorder writes "started" and "concluded" into the same list as the listener, so the
        // expected list checks that the POI selection is heard between the two.
        host.library.selectPoi(cafe, BuildingActionsTest.recorder(heard));
        host.idleUntil(() -> heard.contains("concluded"));

        assertEquals(Arrays.asList("started", "poi 100 on 10 in 1", "concluded"), heard);
        // The camera must end exactly on the Cafe's own coordinate, to 1e-9 degrees.
        assertEquals(cafe.getCoordinate().getLatitude(), host.map().getCameraPosition().target.latitude, 1e-9);
        assertEquals(cafe.getCoordinate().getLongitude(), host.map().getCameraPosition().target.longitude, 1e-9);
        View card = childView(host, R.id.fragment_poi_view);
        assertTrue(card.isShown());
        assertEquals("Cafe", text(card, R.id.txt_poi_name));
    }

    // Job 22: the user picks the first floor in the level picker: its plan, POIs and geofence are
    // drawn and the host hears the change.
    @Test
    public void levelPickerChangesTheFloor() {
        List<String> heard = new ArrayList<>();
        TestHost host = listeningHost(heard);
        RecyclerView levels = childView(host, R.id.fragment_level_list).findViewById(R.id.recycler_level_list);
        // Waits until both floors of building "1" are laid out as rows before reading any row.
        host.idleUntil(() -> levels.getChildCount() == 2);
        // The upper floor is row 0, so the list is ordered from the top floor down.
        View firstFloor = levels.getChildAt(0);
        assertEquals("First floor", text(firstFloor, R.id.txt_level_number));

        tap(levels, firstFloor);
        host.idleUntilDrawn(() -> BuildingsOnMapTest.shownMarker(host, "1-11-102") != null);

        assertEquals(Arrays.asList("floor 10>11 in 1"), heard);
        assertNotNull(BuildingActionsTest.shownPolygon(host));
        assertNull(BuildingsOnMapTest.shownMarker(host, "1-10-100"));
    }

    // Job 22: levels loaded on another thread reach the picker on the main thread, and its scroll
    // to the selected floor comes after them.
    @Test
    public void levelsLoadedOffTheMainThreadAreShownThenScrolledOnIt() throws Exception {
        TestHost host = TestHost.loaded();
        // The real level picker fragment; the proxy below forwards every call to it, so the
        // fragment still updates while the calls are recorded.
        Object picker = host.library.mapsFragment.getChildFragmentManager().findFragmentById(R.id.fragment_level_list);
        List<String> calls = new ArrayList<>();
        LevelPickerPresenter presenter = new LevelPickerPresenter((LevelPickerView) Proxy.newProxyInstance(
                LevelPickerView.class.getClassLoader(), new Class<?>[] {LevelPickerView.class}, (proxy, method, args) -> {
                    // Only these two calls are recorded, each suffixed when it runs off the main
                    // looper, so the expected list also proves the thread.
                    if (method.getName().equals("onLevelsFromActiveBuilding") || method.getName().equals("scrollToSelectedLevel")) {
                        calls.add(method.getName() + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off the main thread"));
                    }
                    return method.invoke(picker, args);
                }));
        // Runs any work pending from building the presenter, then forgets the calls it made, so
        // only the calls made by the load below are counted.
        host.idle();
        calls.clear();

        // loadLevels runs on its own thread; join makes sure the call has returned before the main
        // looper is idled to run whatever it posted.
        Thread loader = new Thread(() -> presenter.loadLevels(false, null));
        loader.start();
        loader.join();
        host.idle();

        assertEquals(Arrays.asList("onLevelsFromActiveBuilding", "scrollToSelectedLevel"), calls);
    }

    // Job 23: the user taps the Cafe, then the Reception: the card follows, the host hears the
    // selections and the deselection between them; the card's info button opens the POI sheet
    // (once a tap on the map has turned the feature flag on).
    @Test
    public void tappingPoisSelectsThemAndShowsTheirSheet() {
        List<String> heard = new ArrayList<>();
        TestHost host = listeningHost(heard);
        // Waits for the Cafe marker to be drawn before it is clicked below.
        host.idleUntilDrawn(() -> BuildingsOnMapTest.shownMarker(host, "1-10-100") != null);
        View card = childView(host, R.id.fragment_poi_view);
        // The POI sheet's info button only opens a sheet once this tap on the map has turned the
        // feature flag on.
        host.tapMapToEnableFeatures();

        host.map().clickMarker(BuildingsOnMapTest.shownMarker(host, "1-10-100"));
        // Waits for the first selection to be heard before checking the card.
        host.idleUntil(() -> !heard.isEmpty());

        assertTrue(card.isShown());
        assertEquals("Cafe", text(card, R.id.txt_poi_name));
        assertEquals("Sample Office / Floor 0", text(card, R.id.txt_poi_detail));

        host.map().clickMarker(BuildingsOnMapTest.shownMarker(host, "1-10-101"));
        // Three entries are awaited because selecting the Reception first deselects the Cafe:
        // select, deselect, select.
        host.idleUntil(() -> heard.size() == 3);

        assertEquals(Arrays.asList("poi 100 on 10 in 1", "deselected in 1", "poi 101 on 10 in 1"), heard);
        assertEquals("Reception", text(card, R.id.txt_poi_name));

        card.findViewById(R.id.btn_info).performClick();
        host.idle();

        PoiInfoDialog sheet = null;
        // Scans the activity's own fragments, not the maps fragment's children, for the sheet; if
        // several match, the last one is kept.
        for (Fragment fragment : host.activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PoiInfoDialog) {
                sheet = (PoiInfoDialog) fragment;
            }
        }
        assertNotNull(sheet);
        assertEquals("Reception", text(sheet.getView(), R.id.txt_name));
        assertEquals("Services", text(sheet.getView(), R.id.txt_poi_category));
    }
}
