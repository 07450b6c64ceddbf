package es.zaltaren.wayfinding;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import es.zaltaren.maps.library.R;
import es.zaltaren.standin.maps.MapHostStandIn;
import es.zaltaren.standin.maps.StandInMap;

/**
 * A host app as the tests need one: an activity with a container, the map host stand-in installed
 * (as Play services would be on a device), settings pointing at the sample server folder, and the
 * library loaded into the container through its public API.
 */
public class TestHost {

    /** The sample dashboard server folder shipped with the example. */
    public static final String SERVER = new File("../example/server").getAbsoluteFile().toURI().toString();

    public final ActivityController<HostActivity> controller;
    public final HostActivity activity;
    public final ZaltarenMapsLibrary library;
    /** What the host's ZaltarenMapsListener received: "onSuccess" or "onError <code>". */
    public final List<String> results = new ArrayList<>();

    public static class HostActivity extends AppCompatActivity {
        FrameLayout container;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.zaltaren_Theme_NoActionBar);
            super.onCreate(savedInstanceState);
            container = new FrameLayout(this);
            container.setId(View.generateViewId());
            setContentView(container);
        }
    }

    public static LibrarySettings settings() {
        LibrarySettings settings = new LibrarySettings();
        settings.setApiKey("host@example.com", "test-api-key");
        settings.setDashboardUrl(SERVER);
        return settings;
    }

    public TestHost(LibrarySettings settings) {
        controller = Robolectric.buildActivity(HostActivity.class).setup();
        activity = controller.get();
        MapHostStandIn.install(activity);
        library = new ZaltarenMapsLibrary(activity.container.getId(), activity, settings);
        library.setZaltarenMapsListener(new ZaltarenMapsListener() {
            @Override
            public void onSuccess() {
                results.add("onSuccess");
            }

            @Override
            public void onError(int errorCode) {
                results.add("onError " + errorCode);
            }
        });
    }

    /** Loads the library with the sample server and waits for its answer. */
    public static TestHost loaded() {
        TestHost host = new TestHost(settings());
        host.library.load();
        host.idleUntil(() -> !host.results.isEmpty());
        return host;
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run, half a second at a time, until the condition holds (ten seconds at most). */
    public void idleUntil(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 20 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        }
    }

    public StandInMap map() {
        return MapHostStandIn.lastMap();
    }
}
