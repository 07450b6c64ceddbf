/*
 * Walks a simulated user through the sample event's trigger and conversion circles and into the
 * geofence, checking three things. The popups show the decoded page content. The event's
 * take-me-here button hides the popup and starts navigation to the event's centre. Reaching the
 * conversion circle reports a click and then a conversion. Another test rewrites the sample
 * server's content with characters that carry meaning in a URL, and the page must still arrive
 * whole. A last test checks that a skipped geofence is held back until its delay has passed on the
 * looper's clock. Hosts come from RealtimePositionsTest.positioningHost, and positions are fed
 * through LocationManager.simulateWalk before or after positioning starts.
 */
package es.zaltaren.wayfinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import es.zaltaren.maps.library.R;
import es.zaltaren.maps.library.ui.fragments.EventViewFragment;
import es.zaltaren.maps.library.ui.fragments.GeofenceViewFragment;
import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.communication.CommunicationManager;
import es.zaltaren.sdk.location.LocationManager;
import es.zaltaren.wayfinding.navigation.Destination;
import es.zaltaren.wayfinding.navigation.Navigation;
import es.zaltaren.wayfinding.navigation.NavigationError;
import es.zaltaren.wayfinding.navigation.OnNavigationListener;

import static es.zaltaren.wayfinding.RealtimePositionsTest.at;
import static es.zaltaren.wayfinding.RealtimePositionsTest.positioningHost;

/**
 * Job 34: the content of an event (sample event "300", trigger circle of 6 m around (12, 8) on the
 * ground floor, conversion circle of 2 m) and of a geofence (sample "Meeting room" on the first
 * floor) pops up as the user walks in. The library's delays read System.currentTimeMillis, so its
 * classes are instrumented to read the looper's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "es.zaltaren.maps.internal")
public class GeofencesAndEventsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Finds the first child fragment of the given type under the maps fragment; throwing
     * AssertionError makes a missing popup fail the test with the type named.
     */
    static View popup(TestHost host, Class<? extends Fragment> type) {
        for (Fragment fragment : host.library.mapsFragment.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static boolean shown(View popup) {
        // Both the event and the geofence popup are checked through the same event_layout id.
        return popup.findViewById(R.id.event_layout).getVisibility() == View.VISIBLE;
    }

    /** The page the popup's web view shows: its base64 data decoded, as a browser reads it. */
    static String content(View popup) {
        ShadowWebView.LoadData load = shadowOf((WebView) popup.findViewById(R.id.webview)).getLastLoadData();
        // The page must be loaded as base64; it is decoded as UTF-8 here so the assertions compare
        // against the text a reader would see.
        assertEquals("base64", load.encoding);
        return new String(Base64.decode(load.data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    @Test
    public void anEventShowsItsContentAndTakeMeHereRoutesToItsConversionArea() {
        TestHost host = positioningHost(TestHost.settings());
        List<Navigation> started = new ArrayList<>();
        host.library.setOnNavigationListener(new OnNavigationListener() {
            @Override
            public void onNavigationRequested(Navigation navigation) {
            }

            @Override
            public void onNavigationStarted(Navigation navigation) {
                started.add(navigation);
            }

            @Override
            public void onNavigationError(Navigation navigation, NavigationError error) {
            }

            @Override
            public void onNavigationFinished(Navigation navigation) {
            }
        });
        View event = popup(host, EventViewFragment.class);
        // Counts the event notifications received before this test, so the final check reads only
        // the two this walk produces.
        int notified = CommunicationManager.receivedEventNotifications().size();

        // (30, 30) is about 28.4 m from the event centre (12, 8), outside the 6 m trigger circle;
        // (16, 11) is exactly 5 m away (3-4-5 triangle), inside it, so the popup opens on the
        // second position.
        LocationManager.simulateWalk(Arrays.asList(at("10", 30, 30), at("10", 16, 11)));
        host.library.startPositioning();
        host.idleUntil(() -> shown(event));

        assertEquals("<p>Two coffees for one until noon.</p>", content(event));
        assertEquals(View.VISIBLE, event.findViewById(R.id.event_take_me_here).getVisibility());

        event.findViewById(R.id.event_take_me_here).performClick();
        host.idleUntil(() -> !started.isEmpty());

        // Choosing take-me-here closes the popup as navigation starts.
        assertFalse(shown(event));
        Destination destination = started.get(0).getDestination();
        assertEquals("Coffee offer", destination.getName());
        assertEquals("10", destination.getPoint().getFloorIdentifier());
        // The route goes to the event's centre (12, 8) on the ground floor, the centre of the
        // conversion circle.
        assertEquals(12.0, destination.getPoint().getCartesianCoordinate().getX(), 0.01);
        assertEquals(8.0, destination.getPoint().getCartesianCoordinate().getY(), 0.01);

        // Reaching the conversion area of the chosen event reports the conversion.
        LocationManager.simulateWalk(Collections.nCopies(2, at("10", 12.5, 8.5)));
        // Notifications are strings of action, event id and device id, so the expected entries are
        // built from the same parts.
        String device = " 300 " + ZaltarenSdk.getDeviceID();
        host.idleUntil(() -> CommunicationManager.receivedEventNotifications().contains("converted" + device));
        // The click from take-me-here and the later conversion must be the next two notifications
        // after the count taken at the start, in that order.
        assertEquals(Arrays.asList("clicked" + device, "converted" + device),
                CommunicationManager.receivedEventNotifications().subList(notified, notified + 2));
    }

    @Test
    public void contentWithHashesAndPercentsShowsWhole() throws IOException {
        // A private copy of the sample server, so rewriting its files does not touch the other
        // tests.
        File server = TestHost.copyOfSampleServer(folder.getRoot());
        for (String file : new String[] {"events.json", "geofences.json"}) {
            Path path = new File(server, "buildings/1/" + file).toPath();
            // Prefixes every paragraph with a style attribute holding "#" and with "50%"; the
            // escaped quotes keep the JSON string valid, and the expected pages below show them
            // unescaped.
            Files.write(path, new String(Files.readAllBytes(path), StandardCharsets.UTF_8)
                    .replace("<p>", "<p style=\\\"color:#c00\\\">50% off: ").getBytes(StandardCharsets.UTF_8));
        }
        LibrarySettings settings = TestHost.settings();
        settings.setDashboardUrl(server.toURI().toString());
        TestHost host = positioningHost(settings);
        View event = popup(host, EventViewFragment.class);
        View geofence = popup(host, GeofenceViewFragment.class);

        // The first position triggers the ground-floor event; the next two stand inside the
        // first-floor geofence, so both popups end up shown.
        LocationManager.simulateWalk(Arrays.asList(at("10", 16, 11), at("11", 45, 30), at("11", 45, 30)));
        host.library.startPositioning();
        host.idleUntil(() -> shown(event) && shown(geofence));

        assertEquals("<p style=\"color:#c00\">50% off: Two coffees for one until noon.</p>", content(event));
        assertEquals("<h1>Meeting room</h1><p style=\"color:#c00\">50% off: Book it at the reception.</p>", content(geofence));
    }

    @Test
    public void aSkippedGeofenceReturnsOnlyAfterItsDelay() {
        TestHost host = positioningHost(TestHost.settings());
        View geofence = popup(host, GeofenceViewFragment.class);

        // Two positions inside the geofence are enough to open its popup.
        LocationManager.simulateWalk(Collections.nCopies(2, at("11", 45, 30)));
        host.library.startPositioning();
        host.idleUntil(() -> shown(geofence));

        assertEquals("<h1>Meeting room</h1><p>Book it at the reception.</p>", content(geofence));

        geofence.findViewById(R.id.btn_skip).performClick();
        // The skip hides the popup at once, without idling.
        assertFalse(shown(geofence));

        // Still inside ten seconds later: the skipped geofence stays away.
        LocationManager.simulateWalk(Collections.nCopies(10, at("11", 45, 31)));
        // The ten positions are fed while the looper idles for the full bound of idleUntil, so the
        // library sees the user stay inside.
        host.idleUntil(() -> false);
        assertFalse(shown(geofence));

        // A minute after the skip it comes back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        LocationManager.simulateWalk(Collections.singletonList(at("11", 45, 32)));
        host.idleUntil(() -> shown(geofence));
        assertTrue(shown(geofence));
    }
}
