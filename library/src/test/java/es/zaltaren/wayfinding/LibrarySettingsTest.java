/*
 * Builds the settings by hand instead of through TestHost.settings(), so every value read at
 * sign-in and by the camera is this test's own. It then loads, waits for onSuccess, shows building
 * "1" in one-building mode and reads the zoom of the map's camera.
 */
package es.zaltaren.wayfinding;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * Job 1: the host's settings are read where the library uses them: the dashboard URL and the
 * credentials at sign-in, the initial zoom (raised to at least 15) when a building is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class LibrarySettingsTest {

    @Test
    public void settingsReachSignInAndTheCamera() {
        LibrarySettings settings = new LibrarySettings();
        settings.setUserPass("host@example.com", "secret");
        settings.setDashboardUrl(TestHost.SERVER);
        settings.setInitialZoom(12);
        TestHost host = new TestHost(settings);

        host.library.load();
        host.idleUntil(() -> !host.results.isEmpty());
        // Success proves that the credentials and dashboard URL from 208 and 209 reached sign-in.
        assertEquals(Collections.singletonList("onSuccess"), host.results);

        host.library.enableOneBuildingMode("1");
        host.idle();
        // A delta of 0 demands exactly 15f. Because 12 is below the minimum, any other zoom means
        // the setting was ignored or was not raised.
        assertEquals(15f, host.map().getCameraPosition().zoom, 0f);
    }
}
