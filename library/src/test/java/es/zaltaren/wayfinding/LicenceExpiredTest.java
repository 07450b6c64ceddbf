/*
 * Two Robolectric tests of the licence-expired path. With FeatureFlags on, each test loads the
 * library and then calls CommunicationManager.setLicenceExpired(true), so the next request is
 * answered with 402. In the first test, selecting floor "11" fetches a plan that no earlier test
 * cached; the "Licence expired" dialog appears, and its negative button clears the stored email,
 * finishes the activity and starts HostActivity again. In the second test the library is unloaded
 * and loaded again, so the 402 meets sign-in and reaches the host as onError 3 rather than as a
 * dialog.
 */
package es.zaltaren.wayfinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import es.zaltaren.maps.internal.FeatureFlags;
import es.zaltaren.maps.library.R;
import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.communication.CommunicationManager;
import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.utils.Handler;

/**
 * Job 39: a 402 from the server (the test makes the server stand-in answer it) shows the
 * licence-expired dialog; the user's choice logs out and restarts the host's screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceExpiredTest {

    /**
     * Each test's server copy lives in its own temporary directory.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The library's feature switch under which the licence-expired dialog is prepared, on before loading. */
    private static TestHost withFeatures(LibrarySettings settings) {
        TestHost host = new TestHost(settings);
        // The switch is set on the shared FeatureFlags instance, not on host, after the host is
        // built and before any load.
        FeatureFlags.getInstance().setEnabled(true);
        return host;
    }

    /**
     * The sample server, with floor plans under file names of their own, so that no plan is in
     * the library's bitmap cache from an earlier test.
     */
    private String server() throws IOException {
        // The copy is made under this test's folder, so the renaming below never touches the
        // shared sample server.
        Path to = TestHost.copyOfSampleServer(folder.getRoot()).toPath();
        Path building = to.resolve("buildings/1");
        String floors = new String(Files.readAllBytes(building.resolve("floors.json")), StandardCharsets.UTF_8);
        // replace changes every "floor_1" in floors.json, which covers both names that start with
        // it. For example, "floor_10" becomes "licence_floor_10".
        Files.write(building.resolve("floors.json"),
                floors.replace("floor_1", "licence_floor_1").getBytes(StandardCharsets.UTF_8));
        // The image files are moved to the new names so they match what floors.json now lists;
        // otherwise the plans would not be found.
        Files.move(building.resolve("floor_10.png"), building.resolve("licence_floor_10.png"));
        Files.move(building.resolve("floor_11.png"), building.resolve("licence_floor_11.png"));
        return to.toUri().toString();
    }

    /**
     * Scans every dialog Robolectric recorded as shown and keeps only AlertDialogs that are still
     * showing. The title is read through the shadow, and String.valueOf turns a null title into
     * the text "null" instead of throwing. Returns null when nothing matches, which the
     * assertNotNull after the call catches.
     */
    private static Dialog shownDialogTitled(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void a402ShowsTheDialogWhoseChoiceLogsOutAndRestarts() throws IOException {
        LibrarySettings settings = TestHost.settings();
        settings.setDashboardUrl(server());
        TestHost host = withFeatures(settings);
        host.library.load();
        host.idleUntil(() -> !host.results.isEmpty());
        List<Floor> floors = new ArrayList<>();
        // The floors are fetched straight from the SDK to get Floor objects that selectFloor
        // accepts. The results are collected only when the looper runs at 322.
        ZaltarenSdk.communicationManager().fetchFloorsFromBuilding("1", new Handler<Collection<Floor>>() {
            @Override
            public void onSuccess(Collection<Floor> result) {
                floors.addAll(result);
            }

            @Override
            public void onFailure(Error error) {
            }
        });
        host.idle();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(host.activity);
        String emailKey = host.activity.getString(R.string.zaltaren_pref_user_email);
        // The stored email proves that sign-in wrote the user's data, so its absence at 342 can
        // only come from the logout.
        assertTrue(preferences.contains(emailKey));

        // The licence expires; the plan of floor "11" is fetched when the host shows that floor.
        CommunicationManager.setLicenceExpired(true);
        // Only floor "11" is selected. If it is missing, nothing is fetched and the dialog
        // assertion fails.
        for (Floor floor : floors) {
            if (floor.getIdentifier().equals("11")) {
                host.library.selectFloor(floor);
            }
        }
        host.idle();

        AlertDialog dialog = (AlertDialog) shownDialogTitled("Licence expired");
        assertNotNull(dialog);
        // The negative button is the choice that logs out and restarts.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.idle();

        assertFalse(dialog.isShowing());
        assertFalse(preferences.contains(emailKey));
        // Finishing the activity and having HostActivity as the next started activity together
        // make up the restart.
        assertTrue(host.activity.isFinishing());
        assertEquals(TestHost.HostActivity.class.getName(),
                shadowOf(host.activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void a402AtSignInAfterUnloadIsReportedToTheHost() {
        TestHost host = withFeatures(TestHost.settings());
        host.library.load();
        host.idleUntil(() -> !host.results.isEmpty());
        // Unloading and idling come before the licence is set to expired, so the 402 is first met
        // by the second load's sign-in.
        host.library.unload();
        host.idle();

        CommunicationManager.setLicenceExpired(true);
        host.library.load();
        // results keeps entries across loads, so the wait is for a second entry.
        host.idleUntil(() -> host.results.size() == 2);

        // The first onSuccess stays, and the second load adds onError 3.
        assertEquals(Arrays.asList("onSuccess", "onError 3"), host.results);
    }
}
