/*
 * Covers the end of the library's life cycle and the host's access to the map. The map handed to
 * the host is the one the library draws on, so a marker the host adds shows up among the map's
 * markers. Unloading removes the library's fragment, and after it commands throw until the host
 * loads again. Unloading twice, or before the load has answered, must not fail. Each load adds one
 * entry to host.results, so a reload is awaited by waiting for a second entry.
 */
package es.zaltaren.wayfinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import es.zaltaren.standin.maps.StandInMarker;

/**
 * Jobs 4 and 5: the host gets the library's GoogleMap, and unloads the library.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryLifecycleTest {

    @Test
    public void getGoogleMapGivesTheMapTheLibraryDrawsOn() {
        TestHost host = TestHost.loaded();
        List<GoogleMap> maps = new ArrayList<>();

        // The callback has run by the time getGoogleMap returns, since the list is checked without
        // idling.
        host.library.getGoogleMap(maps::add);

        assertEquals(1, maps.size());
        maps.get(0).addMarker(new MarkerOptions().position(new LatLng(40.4168, -3.7038)).title("host's marker"));
        List<String> titles = new ArrayList<>();
        for (StandInMarker marker : host.map().markers()) {
            titles.add(marker.getTitle());
        }
        assertTrue(titles.contains("host's marker"));
    }

    @Test
    public void unloadRemovesTheLibraryAndCommandsThrowAgain() {
        TestHost host = TestHost.loaded();

        host.library.unload();
        host.idle();

        assertNull(host.activity.getSupportFragmentManager().findFragmentByTag(ZaltarenMapsLibrary.fragmentTag));
        // After unload a command fails with UnsupportedConfigurationException instead of acting on
        // a removed library.
        assertThrows(UnsupportedConfigurationException.class, () -> host.library.enableOneBuildingMode("1"));

        // The host can load it again.
        host.library.load();
        // results keeps the first load's answer, so a second "onSuccess" marks the reload.
        host.idleUntil(() -> host.results.size() == 2);
        assertEquals(Arrays.asList("onSuccess", "onSuccess"), host.results);
        host.library.enableOneBuildingMode("1");
        host.idle();
    }

    @Test
    public void unloadingTwiceOrBeforeTheAnswerIsHarmless() {
        TestHost host = new TestHost(TestHost.settings());
        host.library.load();
        // Unloads before the looper has run, so the load's answer arrives after the unload; the
        // wait still needs that answer to come.
        host.library.unload();
        host.idleUntil(() -> !host.results.isEmpty());

        // Two more unloads with no library loaded must be harmless, and the fragment must stay
        // gone.
        host.library.unload();
        host.library.unload();
        host.idle();
        assertNull(host.activity.getSupportFragmentManager().findFragmentByTag(ZaltarenMapsLibrary.fragmentTag));
    }
}
