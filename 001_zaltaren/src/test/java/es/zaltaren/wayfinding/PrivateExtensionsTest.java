package es.zaltaren.wayfinding;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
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
        Analytics.enabled = true;
    }

    @Test
    public void analyticsEventsReachTheHostsImplementation() {
        TestHost host = TestHost.loaded();
        List<String> events = new ArrayList<>();
        PrivateExtensions extensions = new PrivateExtensions();
        extensions.setAnalyticsImpl(new Analytics() {
            @Override
            public void recordEvent(String name, Map<String, String> params) {
                events.add(name + " " + params.get("building_id_found"));
            }
        });
        host.library.addPrivateExtensions(extensions);

        // The user taps a POI: the library looks up its building and logs it.
        host.idleUntilDrawn(() -> BuildingsOnMapTest.shownMarker(host, "1-10-100") != null);
        for (StandInMarker marker : host.map().markers()) {
            if ("Cafe".equals(marker.getTitle())) {
                host.map().clickMarker(marker);
            }
        }
        host.idle();

        assertTrue(events.toString(), events.contains("valid_building_for_id 1"));
    }
}
