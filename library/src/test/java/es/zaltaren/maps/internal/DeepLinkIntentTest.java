package es.zaltaren.maps.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import es.zaltaren.maps.library.R;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.Poi;
import es.zaltaren.wayfinding.LibrarySettings;
import es.zaltaren.wayfinding.OnPoiSelectionListener;
import es.zaltaren.wayfinding.TestHost;
import es.zaltaren.wayfinding.navigation.Navigation;
import es.zaltaren.wayfinding.navigation.NavigationError;
import es.zaltaren.wayfinding.navigation.OnNavigationListener;

/** Job 37: a zaltaren://show_poi link on the host activity's intent, handled once the library has loaded. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkIntentTest {

    /**
     * Holds the generated server folder, which JUnit deletes after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TestHost host;
    /** What the host's listeners heard. */
    private final List<String> heard = new ArrayList<>();

    /** The host activity was opened by the link; the host then loads the library as usual. */
    private void openLink(LibrarySettings settings, String link) {
        // The intent is set before load(), so the link is in place when loading begins.
        host = new TestHost(settings);
        host.activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        // The device's positioning service, bound when a route starts positioning.
        host.bindGroundTruthService();
        host.library.setOnPoiSelectionListener(new OnPoiSelectionListener() {
            @Override
            public void onPoiSelected(Poi poi, Floor atFloor, Building inBuilding) {
                // Entries name the POI and its floor, as in "selected Vending machines / First
                // floor".
                heard.add("selected " + poi.getName() + " / " + atFloor.getName());
            }

            @Override
            public void onPoiDeselected(Building inBuilding) {
            }
        });
        host.library.setOnNavigationListener(new OnNavigationListener() {
            @Override
            public void onNavigationRequested(Navigation navigation) {
                heard.add("route to " + navigation.getDestination().getIdentifier());
            }

            @Override
            public void onNavigationStarted(Navigation navigation) {
            }

            @Override
            public void onNavigationError(Navigation navigation, NavigationError error) {
            }

            @Override
            public void onNavigationFinished(Navigation navigation) {
            }
        });
        host.library.load();
        // The first wait ends at the first load result, and the second lets work queued after it
        // run as well.
        host.idleUntil(() -> !host.results.isEmpty());
        host.idleUntil(() -> false);
    }

    private String card() {
        TextView name = host.activity.findViewById(R.id.txt_poi_name);
        return name.isShown() ? name.getText().toString() : null;
    }

    @Test
    public void theLinkSelectsThePoiAndStartsTheRoute() {
        openLink(TestHost.settings(), "zaltaren://show_poi/building/1/poi/102?start_route=true");

        // With start_route=true the selection is reported first, followed by the route request to
        // POI 102.
        assertEquals(Arrays.asList("selected Vending machines / First floor", "route to 102"), heard);
        assertEquals("Vending machines", card());
        // The intent's data is null after handling, so the link has been consumed.
        assertNull(host.activity.getIntent().getData());
    }

    @Test
    public void aLinkToAnotherBuildingShowsThatBuildingThenSelectsThePoi() throws Exception {
        // The sample building and, 1 km north, an annex with one floor and one POI.
        Path server = folder.newFolder("server").toPath();
        // TestHost.SERVER is a URI string for the sample server folder, and its building 1 files
        // are copied unchanged.
        Path sample = Paths.get(URI.create(TestHost.SERVER));
        Files.createDirectories(server.resolve("buildings/1"));
        Files.createDirectories(server.resolve("buildings/2"));
        for (String file : new String[]{"buildings/1/floors.json", "buildings/1/pois.json",
                "buildings/1/floor_10.png", "buildings/1/floor_11.png"}) {
            Files.copy(sample.resolve(file), server.resolve(file));
        }
        // The annex reuses a building 1 floor image as its only floor map.
        Files.copy(sample.resolve("buildings/1/floor_10.png"), server.resolve("buildings/2/floor_20.png"));
        // The annex's centre lies 0.01 degrees of latitude north of the sample building's centre,
        // and the annex has no rotation entry.
        Files.write(server.resolve("buildings.json"), ("[{\"id\": \"1\", \"name\": \"Sample Office\", "
                + "\"center\": {\"lat\": 40.4168, \"lng\": -3.7038}, \"width\": 60, \"height\": 40, \"rotation\": 20},"
                + "{\"id\": \"2\", \"name\": \"Annex\", \"center\": {\"lat\": 40.4268, \"lng\": -3.7038}, "
                + "\"width\": 30, \"height\": 20}]").getBytes());
        Files.write(server.resolve("buildings/2/floors.json"),
                "[{\"id\": \"20\", \"name\": \"Annex ground\", \"level\": 0, \"map\": \"floor_20.png\"}]".getBytes());
        // POI 200 sits on the annex's only floor, which the link below names.
        Files.write(server.resolve("buildings/2/pois.json"),
                "[{\"id\": \"200\", \"name\": \"Library\", \"floor_id\": \"20\", \"x\": 10, \"y\": 5}]".getBytes());
        LibrarySettings settings = TestHost.settings();
        // The library now downloads its cartography from this folder instead of the sample server.
        settings.setDashboardUrl(server.toUri().toString());

        openLink(settings, "zaltaren://show_poi/building/2/poi/200");

        // No route request follows, because this link has no start_route parameter.
        assertEquals(Arrays.asList("selected Library / Annex ground"), heard);
        assertEquals("Library", card());
        // The camera has moved to the annex, within 0.0005 degrees of its centre latitude.
        assertEquals(40.4268, host.map().getCameraPosition().target.latitude, 0.0005);
    }

    @Test
    public void anUnknownBuildingIsToldByAToast() {
        openLink(TestHost.settings(), "zaltaren://show_poi/building/9/poi/100");

        assertEquals(host.activity.getString(R.string.zaltaren_toast_mesage_building_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(), heard);
    }

    @Test
    public void aBuildingIdThatIsNoNumberIsToldByAToast() {
        // A building id that is not a number gets the same toast as an unknown one, and no
        // listener is called.
        openLink(TestHost.settings(), "zaltaren://show_poi/building/office/poi/100");

        assertEquals(host.activity.getString(R.string.zaltaren_toast_mesage_building_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(), heard);
    }

    @Test
    public void anUnknownPoiIsToldByAToast() {
        openLink(TestHost.settings(), "zaltaren://show_poi/building/1/poi/999");

        // An unknown POI in a known building gets its own toast, and no selection is reported.
        assertEquals(host.activity.getString(R.string.zaltaren_toast_message_poi_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(), heard);
    }
}
