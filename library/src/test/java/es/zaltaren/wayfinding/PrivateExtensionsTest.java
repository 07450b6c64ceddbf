/*
 * Checks that the library's analytics events reach a host's Analytics implementation, both through
 * PrivateExtensions added after a load and through Analytics.init with analytics enabled or
 * disabled. Analytics keeps static fields (instance, enabled) that every test changes, so the
 * @After method puts them back to their starting values.
 */
package es.zaltaren.wayfinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import es.zaltaren.maps.internal.Analytics;
import es.zaltaren.standin.maps.StandInMarker;

/**
 * Job 7: private extensions added after onSuccess; the library's analytics events reach the
 * host's implementation.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateExtensionsTest {

    @After
    public void reset() {
        // Analytics is process-wide; later tests start without the host's implementation.
        Analytics.instance = null;
        // The disabled test turns the flag off through init(false), and this resets it for
        // whatever runs next.
        Analytics.enabled = true;
    }

    @Test
    public void analyticsEventsReachTheHostsImplementation() {
        // loaded() returns after the load, so the extensions below are added after onSuccess.
        TestHost host = TestHost.loaded();
        List<String> events = new ArrayList<>();
        PrivateExtensions extensions = new PrivateExtensions();
        // Only the building id parameter is kept, so one event reads as its name, a space and the
        // id.
        extensions.setAnalyticsImpl(new Analytics() {
            @Override
            public void recordEvent(String name, Map<String, String> params) {
                events.add(name + " " + params.get("building_id_found"));
            }
        });
        // The implementation goes in through the public PrivateExtensions rather than by setting
        // Analytics.instance directly.
        host.library.addPrivateExtensions(extensions);

        // The user taps a POI: the library looks up its building and logs it.
        host.idleUntilDrawn(() -> BuildingsOnMapTest.shownMarker(host, "1-10-100") != null);
        for (StandInMarker marker : host.map().markers()) {
            if ("Cafe".equals(marker.getTitle())) {
                host.map().clickMarker(marker);
            }
        }
        host.idle();

        // Passing the list as the message shows every recorded event if the expected
        // "valid_building_for_id 1" is missing.
        assertTrue(events.toString(), events.contains("valid_building_for_id 1"));
    }

    /** An implementation that notes every event it is handed, plain or with parameters. */
    private static Analytics recording(List<String> events) {
        // Both overrides record only the name, so the assertions hold whichever of the two a plain
        // event reaches.
        return new Analytics() {
            @Override
            public void logError(String name) {
                events.add(name);
            }

            @Override
            public void recordEvent(String name, Map<String, String> params) {
                events.add(name);
            }
        };
    }

    @Test
    public void enabledAnalyticsHandsOnPlainEvents() {
        List<String> events = new ArrayList<>();
        // Passing true enables events and installs recording as the implementation.
        Analytics.init(RuntimeEnvironment.getApplication(), true, recording(events));

        Analytics.logEvent("opened");

        assertEquals(Collections.singletonList("opened"), events);
    }

    @Test
    public void disabledAnalyticsHandsOnNothing() {
        List<String> events = new ArrayList<>();
        Analytics.init(RuntimeEnvironment.getApplication(), false, recording(events));

        // An event with parameters is also dropped when init was given false.
        Analytics.logEventWithParams("log_out", Collections.singletonMap("building_id", "1"));

        assertTrue(events.toString(), events.isEmpty());
    }
}
