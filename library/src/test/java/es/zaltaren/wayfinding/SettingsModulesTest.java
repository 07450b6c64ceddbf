/*
 * Loads the library with a listener that records map taps, then registers private extensions that
 * carry a new SettingsModule and a Placeholder calibration module. It drives a camera gesture and
 * a tap through the map, and checks that the tap still reaches the host and that a back press is
 * not consumed.
 */
package es.zaltaren.wayfinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import es.zaltaren.maps.internal.Placeholder;
import es.zaltaren.maps.internal.SettingsModule;
import es.zaltaren.sdk.model.cartography.Building;

/**
 * Job 43: the host's private extensions leave the library's default settings and calibration
 * modules in place, and those do nothing to the map.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsModulesTest {

    @Test
    public void privateExtensionsKeepTheDefaultModules() {
        TestHost host = TestHost.loaded();
        // Each onMapTouched appends one entry, so the list's size counts how many taps got through
        // to the host.
        List<String> touches = new ArrayList<>();
        host.library.setUserInteractionsListener(new OnUserInteractionListener() {
            @Override public void onMapReady() { }
            @Override public void onMapTouched(LatLng latLng) { touches.add("touched"); }
            @Override public void onBuildingMarkerSelected(Building building) { }
        });
        PrivateExtensions extensions = new PrivateExtensions();
        extensions.setSettingsModule(new SettingsModule());
        extensions.setCalibrationModule(new Placeholder());
        host.library.addPrivateExtensions(extensions);
        host.idle();
        // The map's events reach the default settings presenter, which leaves them alone.
        host.map().moveCameraByGesture(new CameraPosition(new LatLng(40.4168, -3.7038), 19, 0, 0));
        // With a condition that never holds, idleUntil runs all 20 steps of 500 ms, advancing the
        // main looper by 10 s so any work the gesture scheduled has run.
        host.idleUntil(() -> false);
        host.map().clickMap(new LatLng(40.4168, -3.7038));
        host.idle();
        // Exactly one entry shows the single click went through the extension modules and reached
        // the host once, neither swallowed nor repeated.
        assertEquals(1, touches.size());
        // The default calibration presenter, like the rest with nothing open, keeps no back press.
        assertFalse(host.library.onBackPressed());
    }
}
