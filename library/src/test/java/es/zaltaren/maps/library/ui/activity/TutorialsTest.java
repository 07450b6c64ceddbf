/*
 * Checks the two tutorial activities: the buildings tutorial reached from the search bar of an
 * account with no buildings, and the first-steps tutorial with its back handling. Pages are
 * ViewPager fragments, found in the support fragment manager by their position field. A page's
 * done button must be clicked on the last page to finish the activity. The account with no
 * buildings is a temporary folder whose buildings.json holds an empty array, used as the dashboard
 * URL.
 */
package es.zaltaren.maps.library.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import es.zaltaren.maps.library.R;
import es.zaltaren.maps.library.ui.fragments.BuildingsTutorialFragment;
import es.zaltaren.maps.library.ui.fragments.FirstStepsTutorialPageFragment;
import es.zaltaren.maps.library.ui.fragments.SearchViewFragment;
import es.zaltaren.wayfinding.LibrarySettings;
import es.zaltaren.wayfinding.TestHost;

/**
 * Job 40: the two tutorials page through and finish.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void searchWithoutBuildingsOpensTheBuildingsTutorial() throws Exception {
        // The folder acts as the server: with its URI as the dashboard URL, the library reads an
        // empty list of buildings.
        File server = folder.newFolder("server");
        Files.write(new File(server, "buildings.json").toPath(), "[]".getBytes());
        LibrarySettings settings = TestHost.settings();
        settings.setDashboardUrl(server.toURI().toString());
        TestHost host = new TestHost(settings);
        host.library.load();
        // Waits for the load result, then idles once more so the UI finishes reacting before the
        // search opens.
        host.idleUntil(() -> !host.results.isEmpty());
        host.idle();
        SearchViewFragment search = (SearchViewFragment) host.activity.getSupportFragmentManager()
                .findFragmentById(R.id.zaltaren_search_view_default_target);
        search.searchView.setIconified(false);
        host.idle();
        // With no buildings, the first row is the one that leads to the tutorial; the tap lands 5
        // pixels inside its top-left corner.
        View noBuildingsRow = search.resultsRecycler.getChildAt(0);
        tap(search.resultsRecycler, noBuildingsRow.getX() + 5, noBuildingsRow.getY() + 5);
        Intent started = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(BuildingsTutorialActivity.class.getName(), started.getComponent().getClassName());

        BuildingsTutorialActivity tutorial = Robolectric.buildActivity(BuildingsTutorialActivity.class, started).setup().get();
        // The done button is hidden on the first page.
        assertEquals(View.INVISIBLE, buildingsPage(tutorial, 0).doneButton.getVisibility());
        // Page 4 is the last; the main looper is idled so the pager creates that page's fragment
        // before it is looked up.
        tutorial.viewPager.setCurrentItem(4);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        buildingsPage(tutorial, 4).doneButton.performClick();
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void firstStepsTutorialGoesBackAPageAndFinishesOnTheLast() {
        FirstStepsTutorialActivity tutorial = Robolectric.buildActivity(FirstStepsTutorialActivity.class).setup().get();
        tutorial.viewPager.setCurrentItem(1);
        // On page 1, back moves to the previous page instead of finishing the activity.
        tutorial.onBackPressed();
        assertEquals(0, tutorial.viewPager.getCurrentItem());
        assertFalse(tutorial.isFinishing());

        // Page 6 is the last, and its done button is visible.
        tutorial.viewPager.setCurrentItem(6);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        FirstStepsTutorialPageFragment last = (FirstStepsTutorialPageFragment) page(tutorial, 6);
        assertEquals(View.VISIBLE, last.doneButton.getVisibility());
        last.doneButton.performClick();
        assertTrue(tutorial.isFinishing());
    }

    private static BuildingsTutorialFragment buildingsPage(FragmentActivity activity, int position) {
        return (BuildingsTutorialFragment) page(activity, position);
    }

    /**
     * Matches a page of either tutorial by its position field and fails naming the position when
     * no such fragment is attached.
     */
    private static Fragment page(FragmentActivity activity, int position) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BuildingsTutorialFragment && ((BuildingsTutorialFragment) fragment).position == position
                    || fragment instanceof FirstStepsTutorialPageFragment && ((FirstStepsTutorialPageFragment) fragment).position == position) {
                return fragment;
            }
        }
        throw new AssertionError("no page " + position);
    }

    /**
     * A down then an up 50 ms later at the same point, in the view's own coordinates, so the pair
     * reads as a tap.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
