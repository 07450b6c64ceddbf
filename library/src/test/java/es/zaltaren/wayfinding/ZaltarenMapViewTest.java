package es.zaltaren.wayfinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import es.zaltaren.maps.internal.AppPreferences;
import es.zaltaren.maps.library.R;
import es.zaltaren.standin.maps.MapHostStandIn;

/**
 * Job 3: a ZaltarenMapView in the host's layout, with its XML attributes and the credentials of
 * the app manifest, answers its OnMapReadyCallback once, after loading.
 */
@RunWith(RobolectricTestRunner.class)
public class ZaltarenMapViewTest {

    /** What the host's callback received: the map (after asking it for its GoogleMap) or "onError". */
    static final List<Object> answers = new ArrayList<>();

    /**
     * A host whose layout is one ZaltarenMapView in one-building mode on building "1"; it sets
     * its callback at once, long before the library has loaded.
     */
    public static class MapViewActivity extends AppCompatActivity {
        /**
         * Kept so the tests can compare the callback's answer with this view's library field.
         */
        ZaltarenMapView mapView;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Called before super.onCreate so the theme is in place when the window and the view
            // are created.
            setTheme(R.style.zaltaren_Theme_NoActionBar);
            super.onCreate(savedInstanceState);
            // Stands in for the attributes a layout inflater would pass: one-building mode on, on
            // building "1".
            AttributeSet attrs = Robolectric.buildAttributeSet()
                    .addAttribute(R.attr.zaltaren_enable_one_building_mode, "true")
                    .addAttribute(R.attr.zaltaren_active_building_id, "1")
                    .build();
            mapView = new ZaltarenMapView(this, attrs);
            setContentView(mapView);
            // The callback is set before any looper pass, so the view must keep it until loading
            // ends and only then answer.
            mapView.setOnMapReadyCallback(new ZaltarenMapView.OnMapReadyCallback() {
                @Override
                public void onMapReady(ZaltarenMap map) {
                    // A command the host may now use; before loading it would throw.
                    map.getGoogleMap(googleMap -> answers.add(map));
                }

                @Override
                public void onError() {
                    // The string lets the tests tell an error from a map answer in the same list.
                    answers.add("onError");
                }
            });
        }
    }

    /**
     * setup() runs onCreate, where the view is made, so every step above buildActivity must come
     * first.
     */
    private static MapViewActivity startHost(String email, String apiKey) {
        TestHost.resetProcessState();
        answers.clear();
        Application app = RuntimeEnvironment.getApplication();
        // Changes to this mutable package info are what the app later reads as its manifest
        // meta-data.
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.metaData.putString("es.zaltaren.maps.library.EMAIL", email);
        info.metaData.putString("es.zaltaren.maps.library.API_KEY", apiKey);
        MapHostStandIn.install(app);
        AppPreferences.getInstance(app).setDashboardServerUrl(TestHost.SERVER);
        MapViewActivity activity = Robolectric.buildActivity(MapViewActivity.class).setup().get();
        // At most 20 rounds of 500 ms of looper time, 10 s in all; the loop stops at the first
        // answer.
        for (int i = 0; i < 20 && answers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        }
        // Runs the tasks that are already due, so a second answer from the same load would appear
        // and fail the single-answer checks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void mapViewAnswersOnceAfterLoading() {
        MapViewActivity activity = startHost("host@example.com", "test-api-key");

        // A single-element list can only be equal if exactly one answer arrived and that answer
        // equals the view's library.
        assertEquals(Collections.singletonList(activity.mapView.library), answers);
        // The layout's one-building mode was applied: the camera shows building "1" at the
        // initial zoom.
        assertEquals(18f, MapHostStandIn.lastMap().getCameraPosition().zoom, 0f);
    }

    @Test
    public void mapViewWithoutManifestCredentialsAnswersError() {
        // The email is valid and only the API key is empty, so an error here comes from the
        // missing key.
        MapViewActivity activity = startHost("host@example.com", "");

        assertEquals(Collections.singletonList("onError"), answers);
        // No maps fragment was made, so the failed load went no further.
        assertNull(activity.mapView.library.mapsFragment);
    }
}
