/*
 * Hosts the map library in a bare activity. onCreate builds a container with a generated id,
 * applies the settings and both listeners, and starts the load; the load's results reach only the
 * log under TAG. The library then lives in that container. Its mapsFragment field stays null until
 * a load has produced the map, so back presses and permission results are forwarded only once it
 * is set. The test reads the log lines written here to tell success from failure.
 */
package es.zaltaren.example;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.List;

import es.zaltaren.maps.library.R;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.standin.maps.MapHostStandIn;
import es.zaltaren.wayfinding.LibrarySettings;
import es.zaltaren.wayfinding.OnLoadBuildingsListener;
import es.zaltaren.wayfinding.ZaltarenMapsLibrary;
import es.zaltaren.wayfinding.ZaltarenMapsListener;

/**
 * The host's part and no more: a container, the settings, the library loaded into the container,
 * its result printed, and back presses and permission results handed to it.
 */
public class ExampleActivity extends AppCompatActivity {

    /** Intent extra with the dashboard URL; the sample server folder by default. */
    public static final String EXTRA_DASHBOARD_URL = "dashboard_url";
    /**
     * Tag shared with the test, which filters the log by it to read what the listeners received.
     */
    static final String TAG = "ExampleHost";

    ZaltarenMapsLibrary library;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme goes in before super.onCreate so that it is in force when the activity's views
        // are created.
        setTheme(R.style.zaltaren_Theme_NoActionBar);
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The library is given the container's id rather than the view itself, so the id must be
        // set before the library is created.
        container.setId(View.generateViewId());
        setContentView(container);

        // What Google Play services does on a device.
        MapHostStandIn.install(this);

        String dashboardUrl = getIntent().getStringExtra(EXTRA_DASHBOARD_URL);
        LibrarySettings settings = new LibrarySettings();
        settings.setApiKey("host@example.com", "example-api-key");
        // Without the extra, the URL is the file URI of a folder named server, resolved against
        // the process's working directory.
        settings.setDashboardUrl(dashboardUrl != null ? dashboardUrl : new File("server").toURI().toString());
        settings.setUseDashboardTheme(true);

        library = new ZaltarenMapsLibrary(container.getId(), this, settings);
        library.setZaltarenMapsListener(new ZaltarenMapsListener() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "onSuccess");
            }

            @Override
            public void onError(int errorCode) {
                Log.i(TAG, "onError " + errorCode);
            }
        });
        library.setOnLoadBuildingsListener(new OnLoadBuildingsListener() {
            @Override
            public void onBuildingsLoaded(List<Building> buildings) {
                for (Building building : buildings) {
                    Log.i(TAG, "building " + building.getIdentifier() + " " + building.getName());
                }
            }

            @Override
            public void onBuildingLoaded(Building building) {
                Log.i(TAG, "building loaded " + building.getName());
            }

            @Override
            public void onFloorImageLoaded(Building building, Floor floor) {
                Log.i(TAG, "floor plan loaded " + building.getName() + " / " + floor.getName());
            }
        });
        // load comes last, so both listeners are already in place before anything the load
        // reports.
        library.load();
    }

    /** Back presses go to the library once it is loaded; before that, or after a failed load, the activity finishes. */
    @Override
    public void onBackPressed() {
        // The null check comes first, so the library is asked only once mapsFragment exists. When
        // the library returns false, the press falls through to the activity's default handling,
        // which finishes it.
        if (library.mapsFragment == null || !library.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /** The library asks for the location permissions from this activity, so their result goes back to it. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Before the map fragment exists there is nothing to forward to, and the result stops
        // after the default handling.
        if (library.mapsFragment != null) {
            library.mapsFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
