/*
 * Exercises the library's back-press chain as a host drives it: the host registers listeners,
 * calls onBackPressed and reads the boolean that says whether the press was consumed. The recorded
 * names show three things. The host's listener is asked on every press, an open POI card consumes
 * a press, and a listener added later that returns true stops the chain before the earlier one.
 */
package es.zaltaren.wayfinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import es.zaltaren.standin.maps.StandInMarker;

/**
 * Job 6: the host forwards its back presses; its own listener is asked first, then the library's
 * parts in turn.
 */
@RunWith(RobolectricTestRunner.class)
public class BackPressTest {

    @Test
    public void hostListenerFirstThenTheLibrarysChain() {
        TestHost host = TestHost.loaded();
        List<String> asked = new ArrayList<>();
        host.library.addOnBackPressedListener(() -> {
            asked.add("host");
            // Returning false passes the press on to the next listener and then to the library's
            // own parts.
            return false;
        });

        // Nothing of the library's is open: the press is left to the host.
        assertFalse(host.library.onBackPressed());

        // The user opens a POI; the library's POI card takes the next press.
        host.idleUntilDrawn(() -> BuildingsOnMapTest.shownMarker(host, "1-10-100") != null);
        // Clicks every marker titled "Cafe", which opens that POI's card.
        for (StandInMarker marker : host.map().markers()) {
            if ("Cafe".equals(marker.getTitle())) {
                host.map().clickMarker(marker);
            }
        }
        host.idle();
        assertTrue(host.library.onBackPressed());
        // "host" appears twice: once for the press with nothing open, and once for this press,
        // before the card consumed it.
        assertEquals(Arrays.asList("host", "host"), asked);

        // A listener the host adds later is asked before the earlier one.
        host.library.addOnBackPressedListener(() -> {
            asked.add("later");
            return true;
        });
        assertTrue(host.library.onBackPressed());
        // No third "host" appears, because the later listener returned true and ended the chain
        // first.
        assertEquals(Arrays.asList("host", "host", "later"), asked);
    }
}
