/*
 * Exercises the search bar fragment over one or two loaded buildings. Each test loads a TestHost,
 * sometimes after storing a saved point, opens the search by clicking its toolbar, types queries,
 * and reads or taps the recycler's rows. A row is rendered as its title plus " @" and the floor
 * text when that text is not empty, so POIs and the saved point show a floor while buildings do
 * not. Taps are sent as touch events to the recycler. Results are read from the POI card, the
 * camera target, started activities and listeners.
 */
package es.zaltaren.maps.library.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import es.zaltaren.maps.internal.AppPreferences;
import es.zaltaren.maps.internal.GeoPoint;
import es.zaltaren.maps.internal.SavedMapPoint;
import es.zaltaren.maps.library.R;
import es.zaltaren.maps.library.ui.activity.BuildingsTutorialActivity;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.Poi;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.wayfinding.FloorsAndPoisTest;
import es.zaltaren.wayfinding.LibrarySettings;
import es.zaltaren.wayfinding.OnPoiSelectionListener;
import es.zaltaren.wayfinding.TestHost;

/** Jobs 24 and 40: the search bar over the buildings, their POIs and the saved point. */
@RunWith(RobolectricTestRunner.class)
public class SearchBarTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TestHost host;
    private SearchViewFragment search;

    /** Loads the library (the saved point, if any, was stored by an earlier session) and taps the search bar. */
    private void openSearch(TestHost loaded) {
        // Sets both fields the other helpers use, so it must run before type, rows or tapRow.
        host = loaded;
        search = (SearchViewFragment) host.activity.getSupportFragmentManager()
                .findFragmentById(R.id.zaltaren_search_view_default_target);
        search.toolbar.performClick();
        host.idle();
    }

    private void type(String query) {
        // false types the query without submitting it; idling lets the filtering reach the list.
        search.searchView.setQuery(query, false);
        host.idle();
    }

    /** The rows the user sees: title, and the floor for POIs and the saved point (or the empty list's row). */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Only attached children are read, so rows scrolled out of view are not listed.
        for (int i = 0; i < search.resultsRecycler.getChildCount(); i++) {
            View row = search.resultsRecycler.getChildAt(i);
            // The empty-state row is a plain TextView with no floor field, so its whole text is
            // the row.
            if (row.getId() == R.id.txt_empty_result) {
                rows.add(((TextView) row).getText().toString());
                continue;
            }
            TextView floor = row.findViewById(R.id.txt_floor_level);
            rows.add(((TextView) row.findViewById(R.id.txt_search_result)).getText()
                    + (floor.getText().length() > 0 ? " @" + floor.getText() : ""));
        }
        return rows;
    }

    private void tapRow(int position) {
        View row = search.resultsRecycler.getChildAt(position);
        // The tap goes to the centre of the row, given in the recycler's coordinates.
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Sent to the recycler rather than the row, so the recycler's own touch handling receives
        // the tap.
        search.resultsRecycler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        search.resultsRecycler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // The condition never holds, so this waits out idleUntil's bound and lets the selection
        // and camera moves from the tap finish.
        host.idleUntil(() -> false);
    }

    private static void storeSavedPoint(TestHost host, String name) {
        // Serialised to JSON text, the form the preference keeps, and stored before load so the
        // load reads it.
        AppPreferences.getInstance(host.activity).setCustomSavedPoi(new SavedMapPoint(1, 11,
                new GeoPoint(40.41683, -3.70360), new CartesianCoordinate(40, 12), name, "").toJson().toString());
    }

    /** Loads the library with these settings; an earlier session stored the saved point "My desk". */
    private static TestHost loadedWithSavedPoint(LibrarySettings settings) {
        TestHost loaded = new TestHost(settings);
        storeSavedPoint(loaded, "My desk");
        loaded.library.load();
        loaded.idleUntil(() -> !loaded.results.isEmpty());
        return loaded;
    }

    private String cardTitle() {
        TextView name = host.activity.findViewById(R.id.txt_poi_name);
        // Returns null when the card is hidden, so a test can tell a missing card from an empty
        // title.
        return name.isShown() ? name.getText().toString() : null;
    }

    @Test
    public void typingListsMatchesAndPickingAPoiSelectsIt() {
        TestHost loaded = new TestHost(TestHost.settings());
        List<String> selected = new ArrayList<>();
        loaded.library.setOnPoiSelectionListener(new OnPoiSelectionListener() {
            @Override
            public void onPoiSelected(Poi poi, Floor atFloor, Building inBuilding) {
                selected.add(poi.getName() + " / " + atFloor.getName());
            }

            @Override
            public void onPoiDeselected(Building inBuilding) {
            }
        });
        // Stored after the listener is set and before load, so the load picks the point up.
        storeSavedPoint(loaded, "My desk");
        loaded.library.load();
        loaded.idleUntil(() -> !loaded.results.isEmpty());
        openSearch(loaded);

        type("vend");
        // Only Vending machines contains "vend"; the saved point on floor 1 and the building row
        // are listed as well, the saved point first.
        assertEquals(Arrays.asList("My desk @1", "Vending machines @1", "Sample Office"), rows());

        // Row 1 is the POI, so its selection reaches the listener with the floor name and opens
        // its card.
        tapRow(1);
        assertEquals(Arrays.asList("Vending machines / First floor"), selected);
        assertEquals("Vending machines", cardTitle());
        assertFalse(search.isSearchVisible());
    }

    @Test
    public void pickingABuildingCentresIt() {
        openSearch(TestHost.loaded());
        // Pans away from the building first, so a camera at the building afterwards can only come
        // from the pick.
        host.map().moveCameraByGesture(new CameraPosition(new LatLng(40.43, -3.72), 15, 0, 0));

        type("sample");
        tapRow(rows().indexOf("Sample Office"));

        LatLng target = host.map().getCameraPosition().target;
        // Within 0.0005 degrees of the building's centre on each axis.
        assertEquals(40.4168, target.latitude, 0.0005);
        assertEquals(-3.7038, target.longitude, 0.0005);
        assertFalse(search.isSearchVisible());
    }

    @Test
    public void pickingTheSavedPointShowsItsCard() {
        openSearch(loadedWithSavedPoint(TestHost.settings()));

        // The saved point's row is listed although "reception" is not in its name.
        type("reception");
        tapRow(rows().indexOf("My desk @1"));

        assertEquals("My desk", cardTitle());
        // The edit button is only expected for the saved point's card.
        assertEquals(View.VISIBLE, host.activity.findViewById(R.id.edit_custom_poi_button).getVisibility());
    }

    // Looking at the warehouse, the saved point of the sample building is listed on its own floor.
    @Test
    public void theSavedPointIsListedOnItsFloorWhileAnotherBuildingIsCurrent() throws Exception {
        TestHost loaded = loadedWithSavedPoint(TestHost.twoBuildingSettings(folder.getRoot()));
        // Pans onto the second building so it is the current one before the search opens.
        loaded.map().moveCameraByGesture(new CameraPosition(new LatLng(40.4150, -3.7010), 18, 0, 0));
        loaded.idle();
        openSearch(loaded);

        type("warehouse");
        // The saved point keeps its floor label 1 from the sample building while the warehouse is
        // current.
        assertEquals(Arrays.asList("My desk @1", "Warehouse"), rows());
    }

    // Zoomed out, the row that showed the saved point shows a building with the building icon.
    @Test
    public void aBuildingInTheSavedPointsRowHasTheBuildingIcon() {
        openSearch(loadedWithSavedPoint(TestHost.settings()));
        type("sample");
        assertEquals(Arrays.asList("My desk @1", "Sample Office"), rows());

        // Zoom 5 far from the buildings drops the saved point from the list; a changed query makes
        // the list refresh, so row 0 is reused for the building.
        host.map().moveCameraByGesture(new CameraPosition(new LatLng(30, 0), 5, 0, 0));
        host.idle();
        type("sampl");
        assertEquals(Arrays.asList("Sample Office"), rows());
        ImageView icon = search.resultsRecycler.getChildAt(0).findViewById(R.id.imageview_search_result);
        // getCreatedFromResId tells which resource the drawable came from, proving the icon is not
        // left over from the saved point.
        assertEquals(R.drawable.zaltaren_icono_buildings_3535, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    // Opened at once after the load, the search lists the account's buildings and POIs (no tutorial row).
    @Test
    public void openingTheSearchListsTheBuildingsAndPois() throws Exception {
        openSearch(TestHost.loaded(TestHost.twoBuildingSettings(folder.getRoot())));
        // POIs with their floor labels come first, then the two buildings; with buildings present
        // no tutorial row appears.
        assertEquals(Arrays.asList("Shelf 12 @0", "Cafe @0", "Reception @0", "Vending machines @1", "Toilets @1",
                "Sample Office", "Warehouse"), rows());
    }

    // A POI of a building never shown is found; picking it shows that building, then selects it.
    @Test
    public void pickingAPoiOfABuildingNeverShownShowsThatBuilding() throws Exception {
        List<String> heard = new ArrayList<>();
        // The host's listeners append to heard, so the list holds exactly what was reported after
        // the pick.
        openSearch(FloorsAndPoisTest.listeningHost(heard, TestHost.twoBuildingSettings(folder.getRoot())));

        type("shelf");
        assertEquals(Arrays.asList("Shelf 12 @0", "Warehouse"), rows());

        tapRow(0);
        // Exactly one event is heard: the pick selects the POI once, after its building is shown.
        assertEquals(Arrays.asList("poi 200 on 20 in 2"), heard);
        assertEquals("Shelf 12", cardTitle());
        // A latitude within 0.001 of the second building shows the camera moved there.
        assertEquals(40.4150, host.map().getCameraPosition().target.latitude, 1e-3);
    }

    @Test
    public void withoutBuildingsTheEmptyQueryLeadsToTheBuildingsTutorial() throws Exception {
        File server = folder.newFolder("server");
        Files.write(new File(server, "buildings.json").toPath(), "[]".getBytes());
        LibrarySettings settings = TestHost.settings();
        settings.setDashboardUrl(server.toURI().toString());
        TestHost loaded = new TestHost(settings);
        loaded.library.load();
        loaded.idleUntil(() -> !loaded.results.isEmpty());
        openSearch(loaded);

        type("cafe");
        // A query with no match gives a "No results found" row, the empty query gives "No data
        // available", and tapping that row starts the tutorial.
        assertEquals(Arrays.asList("No results found"), rows());
        type("");
        assertEquals(Arrays.asList("No data available"), rows());

        tapRow(0);
        assertEquals(BuildingsTutorialActivity.class.getName(),
                shadowOf(host.activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAndTheUpArrowCloseTheResults() {
        openSearch(TestHost.loaded());
        type("cafe");
        assertTrue(search.isSearchVisible());

        // onBackPressed returns true when it used the back press to close the results.
        assertTrue(host.library.onBackPressed());
        assertFalse(search.isSearchVisible());
        host.idle();

        search.toolbar.performClick();
        host.idle();
        assertTrue(search.isSearchVisible());
        // The up arrow is found as an ImageButton child of the toolbar, and every such child is
        // clicked.
        for (int i = 0; i < search.toolbar.getChildCount(); i++) {
            if (search.toolbar.getChildAt(i) instanceof ImageButton) {
                search.toolbar.getChildAt(i).performClick();
            }
        }
        assertFalse(search.isSearchVisible());
    }
}
