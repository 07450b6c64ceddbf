/*
 * Opens the scans screen from the Wi-Fi sensor chip of a positioning map fed with two simulated
 * beacon scans and three Wi-Fi scans. The tests then check its Wi-Fi and BLE tabs: ordering,
 * search, favourites, the layout filter, pausing, recreation and the end of refreshes after
 * destroy. Each tab's fragment page is reached through the Tab enum, and rows are read after
 * forcing a layout of the page's RecyclerView. The after method resets state shared between tests:
 * it destroys the screen if still alive, clears the static simulated scans and stops positioning.
 */
package es.zaltaren.maps.library.domain.scansinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import es.zaltaren.maps.internal.AppPreferences;
import es.zaltaren.maps.internal.LocationTracker;
import es.zaltaren.maps.library.R;
import es.zaltaren.sdk.internal.debug.sensor.BeaconScan;
import es.zaltaren.sdk.internal.debug.sensor.WifiScan;
import es.zaltaren.sdk.location.LocationManager;
import es.zaltaren.wayfinding.TestHost;

/**
 * Job 41: the scans screen opened from a sensor chip lists what the device's radios see.
 */
@RunWith(RobolectricTestRunner.class)
public class ScansInfoTest {

    /**
     * Beacon UUID whose rows show a layout name in place of the UUID; rows with OTHER show the raw
     * UUID instead.
     */
    private static final String KONTAKT = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";
    private static final String OTHER = "11111111-2222-3333-4444-555555555555";

    private TestHost host;
    private ActivityController<ScansInfoActivity> screen;
    private ScansInfoActivity scans;

    @Before
    public void openFromTheChip() {
        host = TestHost.loaded();
        host.bindGroundTruthService();
        // The preference key is read from the library's strings, and it is set before positioning
        // starts.
        AppPreferences.getInstance(host.activity)
                .setBoolean(host.activity.getString(R.string.zaltaren_pref_show_debug_positioning_info), true);
        // All scans share one timestamp, so none is older than another.
        long now = System.currentTimeMillis();
        // Wi-Fi levels -50, -70 and -65 give the expected order Office, Lab, Guest, strongest
        // signal first.
        LocationManager.simulateScans(
                Arrays.asList(new BeaconScan(101, KONTAKT, 1, 2, -60, -59, 1.5, now),
                        new BeaconScan(202, OTHER, 3, 4, -80, -59, 7.0, now)),
                Arrays.asList(new WifiScan(1, "aa:bb:cc:dd:ee:01", "Office", -50, now),
                        new WifiScan(2, "aa:bb:cc:dd:ee:02", "Guest", -70, now),
                        new WifiScan(3, "aa:bb:cc:dd:ee:03", "Lab", -65, now)));
        host.library.startPositioning("1");
        host.idle();

        // The chip click only records a start intent; the screen is built from it by hand, with
        // the map paused and stopped as when it is covered.
        host.activity.findViewById(R.id.sensor_info_wifi).performClick();
        host.controller.pause().stop();
        screen = Robolectric.buildActivity(ScansInfoActivity.class,
                shadowOf(host.activity).getNextStartedActivity()).setup();
        scans = screen.get();
        // The condition never holds, so this idles to idleUntil's bound and the screen's lists get
        // bound before any test reads them.
        host.idleUntil(() -> false);
    }

    @After
    public void stopDevice() {
        // Skipped when a test has already destroyed the screen itself.
        if (!scans.isDestroyed()) {
            screen.pause().stop().destroy();
        }
        // The simulated scans are static, so they are cleared for the next test.
        LocationManager.simulateScans(null, null);
        if (LocationTracker.getInstance().isRunning()) {
            host.library.stopPositioning();
            host.idle();
        }
    }

    private static View page(ScansInfoActivity.Tab tab) {
        return tab.getFragment().getView();
    }

    private static String summary(ScansInfoActivity.Tab tab) {
        return ((TextView) page(tab).findViewById(R.id.totalScansTv)).getText().toString();
    }

    /** The texts of one view of each listed row, top to bottom. */
    private static List<String> rows(ScansInfoActivity.Tab tab, int textId) {
        // Rows are only bound after a measure and layout; 1000 by 2000 pixels is room for these
        // few rows, so every adapter position has a bound holder.
        RecyclerView list = page(tab).findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Trimmed, since the row texts may carry padding spaces.
            texts.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(textId)).getText().toString().trim());
        }
        return texts;
    }

    @Test
    public void wifiTabListsSearchesAndKeepsFavourites() {
        assertEquals(Arrays.asList("Office", "Lab", "Guest"), rows(ScansInfoActivity.Tab.WIFI, R.id.txtWifiSSid));
        assertEquals("3 scans", summary(ScansInfoActivity.Tab.WIFI));

        // "gue" matches only Guest; the summary then counts the shown rows against all scans, 1 of
        // 3.
        scans.getSearchView().setQuery("gue", false);
        assertEquals(Collections.singletonList("Guest"), rows(ScansInfoActivity.Tab.WIFI, R.id.txtWifiSSid));
        assertEquals("Showing 1 of 3 scans", summary(ScansInfoActivity.Tab.WIFI));
        // An empty query restores the full list in signal order.
        scans.getSearchView().setQuery("", false);
        assertEquals(Arrays.asList("Office", "Lab", "Guest"), rows(ScansInfoActivity.Tab.WIFI, R.id.txtWifiSSid));

        RecyclerView list = page(ScansInfoActivity.Tab.WIFI).findViewById(R.id.recyclerView);
        // Position 1 is Lab in signal order, so starring it and filtering by favourites leaves
        // only Lab, and the menu item then offers to show all.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivWifiFavourite).performClick();
        shadowOf(scans).clickMenuItem(R.id.action_filter_favourites);
        assertEquals(Collections.singletonList("Lab"), rows(ScansInfoActivity.Tab.WIFI, R.id.txtWifiSSid));
        assertEquals("Favourites: 1 of 3 scans", summary(ScansInfoActivity.Tab.WIFI));
        assertEquals(scans.getString(R.string.zaltaren_show_all), scans.getFavouritesMenuItem().getTitle().toString());
    }

    // Closed, the screen's lists stop rebinding their rows each second.
    @Test
    public void closingTheScreenStopsRefreshingItsLists() {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) page(ScansInfoActivity.Tab.WIFI).findViewById(R.id.recyclerView)).getAdapter();
        screen.pause().stop().destroy();
        // An array so the anonymous observer can increment it.
        int[] refreshes = {0};
        // Registered after destroy, so any onChanged counted here would come from a refresh still
        // scheduled after the screen closed.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshes[0]++;
            }
        });
        host.idleUntil(() -> false);

        assertEquals(0, refreshes[0]);
    }

    @Test
    public void rotatedScreenKeepsListingOnTheShownPages() {
        // Recreation rebuilds the activity and its fragments; the Tab's fragment must be the one
        // the new fragment manager holds, and its list must be filled again.
        screen.recreate();
        scans = screen.get();
        host.idleUntil(() -> false);
        assertTrue(scans.getSupportFragmentManager().getFragments().contains(ScansInfoActivity.Tab.WIFI.getFragment()));
        assertEquals(Arrays.asList("Office", "Lab", "Guest"), rows(ScansInfoActivity.Tab.WIFI, R.id.txtWifiSSid));
        assertEquals("3 scans", summary(ScansInfoActivity.Tab.WIFI));
    }

    @Test
    public void beaconTabFiltersLayoutsAndPauses() {
        ((ViewPager) scans.findViewById(R.id.viewPager)).setCurrentItem(ScansInfoActivity.Tab.BLE.getIndex());
        host.idleUntil(() -> false);
        // Both beacons are listed by id, 101 before 202.
        assertEquals(Arrays.asList("101", "202"), rows(ScansInfoActivity.Tab.BLE, R.id.txtBleId));
        assertEquals(Arrays.asList("Kontakt", OTHER), rows(ScansInfoActivity.Tab.BLE, R.id.txtBleUuid));

        // Keep only the Acme layout checked: Kontakt beacons are hidden.
        shadowOf(scans).clickMenuItem(R.id.action_filter);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView layouts = dialog.getListView();
        assertEquals("Acme", layouts.getAdapter().getItem(0));
        // One click on the first layout entry and a confirm leave only beacon 202, so the summary
        // reads 1 of 2.
        layouts.performItemClick(layouts.getAdapter().getView(0, null, layouts), 0, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
        assertEquals(Collections.singletonList("202"), rows(ScansInfoActivity.Tab.BLE, R.id.txtBleId));
        assertEquals("Showing 1 of 2 scans", summary(ScansInfoActivity.Tab.BLE));

        // Paused, the list keeps what it shows while the radios see something else.
        scans.findViewById(R.id.fab).performClick();
        // With the list paused, beacon 303 arrives as the only scan, yet 202 stays shown; after
        // the second fab click the list takes the new scans, and 303 carries OTHER, so the filter
        // still lets it through.
        LocationManager.simulateScans(Collections.singletonList(
                new BeaconScan(303, OTHER, 3, 5, -70, -59, 3.0, System.currentTimeMillis())), null);
        host.idleUntil(() -> false);
        assertEquals(Collections.singletonList("202"), rows(ScansInfoActivity.Tab.BLE, R.id.txtBleId));

        scans.findViewById(R.id.fab).performClick();
        host.idleUntil(() -> false);
        assertEquals(Collections.singletonList("303"), rows(ScansInfoActivity.Tab.BLE, R.id.txtBleId));
    }
}
