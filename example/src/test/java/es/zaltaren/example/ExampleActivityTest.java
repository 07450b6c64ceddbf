/*
 * Drives the example host under Robolectric with native graphics. Each test launches the activity
 * through launch, which starts the manifest's content providers first. It then polls the log under
 * ExampleActivity.TAG through idleUntil and answered until the library has reported onSuccess or
 * onError. The tests cover the launcher and deep-link entries, the happy path with its screenshot,
 * a refused permission and a back press after a failed load. idleUntil never fails on its own, so
 * a timeout shows up as a failing assertion afterwards.
 */
package es.zaltaren.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import es.zaltaren.maps.library.R;
import es.zaltaren.standin.maps.MapHostStandIn;

/**
 * The start: launches the example host as a device would, lets the main looper run until the
 * library answers, prints what the host's listeners received and saves a screenshot of the window
 * to target/example-screen.png. The README's start command runs
 * {@link #loadsTheLibraryAndShowsTheMap} alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleActivityTest {

    @Test
    public void loadsTheLibraryAndShowsTheMap() throws Exception {
        // Sends every Robolectric log line to standard output, so the library's own log appears in
        // the test output next to the host's lines.
        ShadowLog.stream = System.out;
        ActivityController<ExampleActivity> controller = launch(null);
        // The dashboard theme's logo comes from Picasso's threads.
        ImageView logo = controller.get().findViewById(R.id.bottom_right_logo);
        // Waits for both the library's answer and the logo drawable, since the logo arrives on
        // other threads and may lag behind onSuccess.
        idleUntil(() -> answered() && logo.getDrawable() != null);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ExampleActivity.TAG)) {
            System.out.println("host received: " + item.msg);
        }
        assertTrue(ShadowLog.getLogsForTag(ExampleActivity.TAG).stream().anyMatch(l -> l.msg.equals("onSuccess")));
        assertTrue(ShadowLog.getLogsForTag(ExampleActivity.TAG).stream().anyMatch(l -> l.msg.startsWith("building ")));
        assertNotNull(MapHostStandIn.lastMap());
        assertNotNull(logo.getDrawable());

        View root = controller.get().getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; native graphics mode is what lets draw
        // paint real pixels into it.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory, so the target folder must already exist
        // or the stream throws.
        try (FileOutputStream out = new FileOutputStream(new File("target/example-screen.png"))) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void launcherAndDeepLinksOpenTheExampleActivity() {
        Context app = RuntimeEnvironment.getApplication();
        PackageManager packages = app.getPackageManager();

        // The launcher entry and the zaltaren deep link must both resolve to the example activity
        // in the merged manifest; get(0) throws if no activity matches the link.
        assertEquals(ExampleActivity.class.getName(),
                packages.getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
        List<ResolveInfo> link = packages.queryIntentActivities(
                new Intent(Intent.ACTION_VIEW, Uri.parse("zaltaren://show_poi/building/1/poi/100")), 0);
        assertEquals(ExampleActivity.class.getName(), link.get(0).activityInfo.name);
    }

    @Test
    public void refusedLocationPermissionShowsTheLibrarysToast() throws Exception {
        ExampleActivity activity = launch(null).get();
        idleUntil(ExampleActivityTest::answered);
        // The library asked for the location permissions at its start; the user refuses them.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // One result per requested permission, all denied, in the order they were requested.
        int[] refused = new int[request.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        // Calling the activity's handler exercises its forwarding to mapsFragment, which is where
        // the library's toast comes from.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        assertEquals(activity.getString(R.string.zaltaren_toast_location_permission), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAfterAFailedLoadFinishesTheActivity() throws Exception {
        // A file URI of a folder that does not exist makes the load fail, so onError ends up in
        // the log.
        ExampleActivity activity = launch(new File("no-such-folder").toURI().toString()).get();
        idleUntil(ExampleActivityTest::answered);
        assertTrue(ShadowLog.getLogsForTag(ExampleActivity.TAG).stream().anyMatch(l -> l.msg.startsWith("onError")));

        // Both halves of the key press are sent because the activity acts on the back key when it
        // is released after having been pressed.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    /**
     * Launches the example host as a device does: the app's content providers, then the activity,
     * on the given dashboard URL or, with null, on the sample server.
     */
    private static ActivityController<ExampleActivity> launch(String dashboardUrl) throws Exception {
        startContentProviders();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                .putExtra(ExampleActivity.EXTRA_DASHBOARD_URL, dashboardUrl);
        // setup drives the activity through create, start, resume and visible, so by the time it
        // returns onCreate has already started the load.
        return Robolectric.buildActivity(ExampleActivity.class, intent).setup();
    }

    /** Lets the main looper run, and the library's and Picasso's threads, until done or 10 s. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Runs up to 100 rounds of 100 ms of looper time, about 10 s in all. Each round has a
        // short real sleep so background threads can post their results. At the limit the loop
        // simply stops without failing.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** Creates the content providers of the merged manifest (Picasso's), as a device does at the app's start. */
    private static void startContentProviders() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // Each provider class is loaded by name from the manifest and created under its
            // authority, before the activity exists.
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
    }

    private static boolean answered() {
        // Either final answer counts; these texts must match exactly what the activity's listeners
        // log.
        return ShadowLog.getLogsForTag(ExampleActivity.TAG).stream()
                .anyMatch(l -> l.msg.equals("onSuccess") || l.msg.startsWith("onError"));
    }
}
