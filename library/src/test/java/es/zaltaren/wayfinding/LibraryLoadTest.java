/*
 * Robolectric tests of how load() and loadInFragment(parent) answer the host: success, empty
 * credentials, a server's 401 refusal, and a missing or malformed dashboard theme each end as one
 * entry in TestHost.results. Each test builds a TestHost from settings, calls load and idles the
 * main looper until results is non-empty. Comparing against a one-element list therefore also
 * proves that no second callback followed the first. The dashboard-theme tests point the dashboard
 * URL at a copy of the sample server in a temporary folder and change its files. The last test
 * checks that commands throw until onSuccess has arrived.
 */
package es.zaltaren.wayfinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import es.zaltaren.maps.library.R;

/**
 * Job 2: load() / loadInFragment(parent) and the answer through ZaltarenMapsListener.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryLoadTest {

    /**
     * Each test gets a fresh directory that is deleted afterwards, so a server copy edited by one
     * test never reaches another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A host fragment whose view holds the container the library is loaded into. */
    public static class ParentFragment extends Fragment {
        /**
         * generateViewId gives an id unique in the process, so it cannot clash with the ids of the
         * library's layouts. It is static so the test can hand it to a library before the
         * fragment's view exists.
         */
        static final int CONTAINER = View.generateViewId();

        /**
         * The bare FrameLayout is the whole view; the library's maps fragment is later added into
         * it through this fragment's child fragment manager.
         */
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup group, android.os.Bundle state) {
            // The container is built in code rather than inflated, so CONTAINER is the only id it
            // carries.
            FrameLayout container = new FrameLayout(inflater.getContext());
            container.setId(CONTAINER);
            return container;
        }
    }

    @Test
    public void loadReportsSuccess() {
        TestHost host = TestHost.loaded();

        // A one-element list means success was reported once and no error came after it.
        assertEquals(Collections.singletonList("onSuccess"), host.results);
    }

    @Test
    public void loadInFragmentReportsSuccess() {
        TestHost host = new TestHost(TestHost.settings());
        ParentFragment parent = new ParentFragment();
        // commitNow attaches parent synchronously, so its view and the CONTAINER id exist before
        // loadInFragment looks for them. The parent goes into the host library's own container,
        // which is never loaded here.
        host.activity.getSupportFragmentManager().beginTransaction()
                .replace(host.library.containerId, parent).commitNow();
        // A second library is built against the parent's container rather than the host's, so its
        // maps fragment can only land inside parent.
        ZaltarenMapsLibrary library = new ZaltarenMapsLibrary(ParentFragment.CONTAINER, host.activity, TestHost.settings());
        library.setZaltarenMapsListener(new ZaltarenMapsListener() {
            @Override
            public void onSuccess() {
                host.results.add("onSuccess");
            }

            @Override
            public void onError(int errorCode) {
                host.results.add("onError " + errorCode);
            }
        });

        library.loadInFragment(parent);
        host.idleUntil(() -> !host.results.isEmpty());

        assertEquals(Collections.singletonList("onSuccess"), host.results);
        // The lookup goes through the parent's child fragment manager, which proves the maps
        // fragment is nested in parent and not added to the activity.
        assertEquals(library.mapsFragment, parent.getChildFragmentManager().findFragmentById(ParentFragment.CONTAINER));
    }

    @Test
    public void emptyCredentialsAreRefusedBeforeAnySignIn() {
        LibrarySettings settings = TestHost.settings();
        settings.setApiKey("", "");
        TestHost host = new TestHost(settings);

        host.library.load();

        // The answer comes within load(), before the main looper runs: no server was asked.
        assertEquals(Collections.singletonList("onError 2"), host.results);
        // Running the looper afterwards shows that nothing is appended later, such as an answer
        // from a server.
        host.idle();
        assertEquals(Collections.singletonList("onError 2"), host.results);
    }

    @Test
    public void wrongCredentialsGetTheServersAnswer() throws Exception {
        // The dashboard at an http: URL; this one refuses the account (401), as the sign-in
        // stand-in passes on a server's status.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets 401, and the -1 length means no body. close ends the exchange so the
        // client is not left waiting.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
        });
        // Port 0 lets the system choose a free port, which is read back when the URL is built.
        server.start();
        try {
            LibrarySettings settings = TestHost.settings();
            settings.setDashboardUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            TestHost host = new TestHost(settings);

            host.library.load();
            host.idleUntil(() -> !host.results.isEmpty());

            // The server's refusal comes back as code 0, unlike the 2 for empty credentials, so
            // the two refusals can be told apart.
            assertEquals(Collections.singletonList("onError 0"), host.results);
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    /** What the host hears from a load from this server folder with the dashboard theme wanted. */
    private static List<String> loadWithDashboardTheme(File server) {
        LibrarySettings settings = TestHost.settings();
        // File.toURI gives a file: URL, so the library reads this folder's JSON files as the
        // dashboard's answers.
        settings.setDashboardUrl(server.toURI().toString());
        settings.setUseDashboardTheme(true);
        TestHost host = new TestHost(settings);

        host.library.load();
        host.idleUntil(() -> !host.results.isEmpty());
        return host.results;
    }

    @Test
    public void dashboardThemeWantedButMissingIsReported() throws Exception {
        // A server with the account's buildings and no organization theme.
        File server = folder.newFolder("server");
        // The relative path is resolved from the test's working directory. Only buildings.json is
        // copied, so organization_theme.json is absent.
        Files.copy(new File("../example/server/buildings.json").toPath(), new File(server, "buildings.json").toPath());

        assertEquals(Collections.singletonList("onError 3"), loadWithDashboardTheme(server));
    }

    @Test
    public void dashboardThemeWithAnUnreadableColourIsAnErrorLoadingIt() throws Exception {
        File server = TestHost.copyOfSampleServer(folder.getRoot());
        // The primary colour has only five hex digits while the secondary has six. The expected
        // code 4 differs from the 3 for a missing theme.
        Files.write(new File(server, "organization_theme.json").toPath(),
                "{\"colors\": {\"primary\": \"#1E88E\", \"secondary\": \"#FFC107\"}}".getBytes());

        assertEquals(Collections.singletonList("onError 4"), loadWithDashboardTheme(server));
    }

    @Test
    public void dashboardThemeLogoShowsBottomRight() {
        LibrarySettings settings = TestHost.settings();
        settings.setUseDashboardTheme(true);
        TestHost host = TestHost.loaded(settings);

        assertEquals(Collections.singletonList("onSuccess"), host.results);
        ImageView logo = host.activity.findViewById(R.id.bottom_right_logo);
        // The logo is set after load returns, so the test waits for frames until a drawable is
        // there before it reads the bitmap's width.
        host.idleUntilDrawn(() -> logo.getDrawable() != null);
        assertEquals(64, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
        // The logo shows beside the building card, not under it.
        View card = host.activity.findViewById(R.id.zaltaren_building_info_view);
        assertTrue(card.isShown());
        // Both rectangles are taken in window coordinates, so views with different parents are
        // compared on one grid.
        assertFalse(Rect.intersects(TestHost.inWindow(logo), TestHost.inWindow(card)));
    }

    @Test
    public void commandsBeforeSuccessThrow() {
        TestHost host = new TestHost(TestHost.settings());
        // Before load() has been called, a command throws.
        assertThrows(UnsupportedConfigurationException.class, () -> host.library.startPositioning());

        host.library.load();
        // Between load() and onSuccess commands still throw, so a load in progress is not enough.
        assertThrows(UnsupportedConfigurationException.class, () -> host.library.enableOneBuildingMode("1"));
        assertThrows(UnsupportedConfigurationException.class, () -> host.library.onBackPressed());

        host.idleUntil(() -> !host.results.isEmpty());
        // After onSuccess the same call returns normally; an exception here would fail the test.
        host.library.enableOneBuildingMode("1");
    }
}
