/*
 * Checks two parts of the host's control over the library's screen. Views the host adds go into
 * the nested container that the library hands out through its view listener, and they keep the
 * order of the calls and the sizes given. The built-in controls can be hidden and shown again: the
 * positioning button, the get-me-there button, the floors list and the info view. When shown
 * again, each must hold its current content, such as the current building's floors with the
 * selected one marked, even after a building change while hidden. The info view must come back
 * without an empty POI card. The positioning button and the floors list must never overlap.
 * Several helpers are borrowed from FloorsAndPoisTest and BuildingsOnMapTest.
 */
package es.zaltaren.wayfinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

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

import es.zaltaren.maps.internal.LevelAdapter;
import es.zaltaren.maps.library.R;
import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.model.cartography.BuildingInfo;
import es.zaltaren.sdk.model.cartography.Poi;
import es.zaltaren.sdk.utils.Handler;

/**
 * Jobs 8 and 11: the host's own views over the map, and the built-in controls it hides.
 */
@RunWith(RobolectricTestRunner.class)
public class HostViewsAndControlsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void hostViewsGoIntoTheNestedContainer() {
        List<FrameLayout> containers = new ArrayList<>();
        TestHost host = new TestHost(TestHost.settings());
        // The listener is set before load(), so the one container it receives can be compared with
        // the view found in the activity.
        host.library.setOnLibraryViewListener(containers::add);
        host.library.load();
        host.idleUntil(() -> !host.results.isEmpty());
        host.idle();
        FrameLayout nested = host.activity.findViewById(R.id.zaltaren_nested_target);
        assertEquals(Arrays.asList(nested), containers);

        View banner = new View(host.activity);
        View badge = new View(host.activity);
        View footer = new View(host.activity);
        host.library.addView(banner);
        host.library.addView(badge, 0);
        host.library.addView(footer, 100, 50);
        host.idle();
        assertEquals(Arrays.asList(banner, badge, footer), children(nested));
        // The two-int overload sets the width of the added view's layout parameters.
        assertEquals(100, footer.getLayoutParams().width);

        // Removing the banner leaves badge and footer; removing index 0 then drops the badge,
        // leaving only the footer.
        host.library.removeView(banner);
        host.library.removeViewAt(0);
        host.idle();
        assertEquals(Arrays.asList(footer), children(nested));
    }

    @Test
    public void aViewAddedRightBeforeUnloadDoesNotCrash() {
        TestHost host = TestHost.loaded();
        // The view is added and the library unloaded before the looper runs, so any work the add
        // posted runs after the unload; the test passes if idling throws nothing.
        host.library.addView(new View(host.activity), 0);
        host.library.unload();
        host.idle();
    }

    @Test
    public void controlsHideAndAreAllowedBack() {
        TestHost host = TestHost.loaded();
        host.bindGroundTruthService();
        List<Poi> pois = new ArrayList<>();
        // Collects the building's POIs through the SDK so two different ones can be selected
        // below; idling lets the answer arrive.
        ZaltarenSdk.communicationManager().fetchBuildingInfo("1", new Handler<BuildingInfo>() {
            @Override public void onSuccess(BuildingInfo info) { pois.addAll(info.getIndoorPOIs()); }
            @Override public void onFailure(Error error) { }
        });
        host.idle();
        FragmentManager fragments = host.library.mapsFragment.getChildFragmentManager();
        Fragment floors = fragments.findFragmentById(R.id.fragment_level_list);
        Fragment infoView = fragments.findFragmentById(R.id.fragment_info_view);
        View positioningFab = host.activity.findViewById(R.id.btn_positioning);
        View getMeThere = host.activity.findViewById(R.id.get_me_there_button);

        host.library.setPositioningFabVisible(false);
        host.library.setGetMeToPoiFabVisible(false);
        host.library.setFloorsListVisible(false);
        host.library.setInfoViewVisible(false);
        host.idle();
        assertEquals(View.GONE, positioningFab.getVisibility());
        assertTrue(floors.isHidden());
        // The info view is made invisible rather than gone, while the floors fragment is hidden as
        // a fragment.
        assertEquals(View.INVISIBLE, infoView.getView().getVisibility());
        // Selecting a POI is the moment the get-me-there button would normally appear, so this
        // checks that hiding it outlasts a selection.
        host.library.selectPoi(pois.get(0));
        host.idleUntil(() -> false);
        assertEquals(View.GONE, getMeThere.getVisibility());
        assertEquals(View.GONE, positioningFab.getVisibility());

        host.library.setPositioningFabVisible(true);
        host.library.setGetMeToPoiFabVisible(true);
        host.library.setFloorsListVisible(true);
        host.library.setInfoViewVisible(true);
        host.idle();
        assertFalse(floors.isHidden());
        assertEquals(View.VISIBLE, infoView.getView().getVisibility());
        // A second, different POI, so the selection changes and the buttons are laid out again
        // with the flags turned back on.
        host.library.selectPoi(pois.get(1));
        host.idleUntil(() -> false);
        assertEquals(View.VISIBLE, getMeThere.getVisibility());
        assertEquals(View.VISIBLE, positioningFab.getVisibility());
    }

    // Job 11: the floors list hidden and shown again holds the current building's floors with the
    // selected one marked, also after the user went to the other building while it was hidden.
    @Test
    public void floorsListComesBackWithTheFloors() throws IOException {
        TestHost host = TestHost.loaded(TestHost.twoBuildingSettings(folder.getRoot()));
        RecyclerView levels = FloorsAndPoisTest.childView(host, R.id.fragment_level_list).findViewById(R.id.recycler_level_list);
        host.idleUntil(() -> levels.getChildCount() == 2);

        host.library.setFloorsListVisible(false);
        host.idle();
        host.library.setFloorsListVisible(true);
        host.idle();
        // The library starts on the ground floor, so that row carries the selected mark after a
        // plain hide and show.
        assertEquals(Arrays.asList("First floor", "Ground floor*"), rows(levels));

        host.library.setFloorsListVisible(false);
        // The user pans to building "2" while the list is hidden; the list must still catch up
        // with that building's single floor.
        host.map().moveCameraByGesture(new CameraPosition(new LatLng(40.4150, -3.7010), 18, 0, 0));
        host.idleUntilDrawn(() -> BuildingsOnMapTest.shownMarker(host, "2-20-200") != null);
        host.library.setFloorsListVisible(true);
        host.idle();
        assertEquals(Arrays.asList("Warehouse floor*"), rows(levels));
    }

    // Job 11: the info view hidden and shown again brings back the building card, and the POI card
    // only while a POI is selected.
    @Test
    public void infoViewComesBackWithoutAnEmptyPoiCard() {
        TestHost host = TestHost.loaded();
        host.idleUntilDrawn(() -> BuildingsOnMapTest.shownMarker(host, "1-10-100") != null);
        View buildingCard = FloorsAndPoisTest.childView(host, R.id.fragment_info_view);
        View poiCard = FloorsAndPoisTest.childView(host, R.id.fragment_poi_view);

        host.library.setInfoViewVisible(false);
        // Hiding and showing before idling checks the final state, with no POI selected yet.
        host.library.setInfoViewVisible(true);
        host.idle();
        assertTrue(buildingCard.isShown());
        assertEquals("Sample Office", FloorsAndPoisTest.text(buildingCard, R.id.txt_active_building));
        assertFalse(poiCard.isShown());

        host.map().clickMarker(BuildingsOnMapTest.shownMarker(host, "1-10-100"));
        host.idleUntil(poiCard::isShown);
        // With the Cafe selected, the POI card must come back showing it.
        host.library.setInfoViewVisible(false);
        host.library.setInfoViewVisible(true);
        host.idle();
        assertTrue(poiCard.isShown());
        assertEquals("Cafe", FloorsAndPoisTest.text(poiCard, R.id.txt_poi_name));
    }

    // Jobs 22 and 25: the positioning button and the floors list stay clear of each other, with
    // the info view and without it.
    @Test
    public void positioningButtonAndFloorsListDoNotOverlap() {
        TestHost host = TestHost.loaded();
        View list = FloorsAndPoisTest.childView(host, R.id.fragment_level_list);
        RecyclerView levels = list.findViewById(R.id.recycler_level_list);
        host.idleUntil(() -> levels.getChildCount() == 2);
        View button = host.activity.findViewById(R.id.btn_positioning);
        assertTrue(list.isShown() && button.isShown());
        // Rectangles are taken in window coordinates, since the list and the button sit in
        // different parents.
        assertFalse(Rect.intersects(TestHost.inWindow(list), TestHost.inWindow(button)));

        host.library.setInfoViewVisible(false);
        host.idle();
        assertTrue(list.isShown() && button.isShown());
        assertFalse(Rect.intersects(TestHost.inWindow(list), TestHost.inWindow(button)));
    }

    /** The rows the level list holds, the selected one marked with "*". */
    private static List<String> rows(RecyclerView levels) {
        // Walks the adapter's item count but reads laid-out child views, so all rows must be on
        // screen; a row counts as selected when its background is the adapter's selectedBackground
        // object itself.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < levels.getAdapter().getItemCount(); i++) {
            View row = levels.getChildAt(i);
            boolean selected = row.getBackground() == ((LevelAdapter) levels.getAdapter()).selectedBackground;
            rows.add(FloorsAndPoisTest.text(row, R.id.txt_level_number) + (selected ? "*" : ""));
        }
        return rows;
    }

    /**
     * Copies the container's children in index order, which is the order the assertions compare.
     */
    private static List<View> children(FrameLayout container) {
        List<View> children = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            children.add(container.getChildAt(i));
        }
        return children;
    }
}
