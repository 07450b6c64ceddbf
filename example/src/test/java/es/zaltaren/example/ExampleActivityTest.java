package es.zaltaren.example;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import es.zaltaren.standin.maps.MapHostStandIn;

/**
 * The start: launches the example host as a device would, lets the main looper run until the
 * library answers, prints what the host's listeners received and saves a screenshot of the window
 * to target/example-screen.png. The README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleActivityTest {

    @Test
    public void loadsTheLibraryAndShowsTheMap() throws Exception {
        ShadowLog.stream = System.out;
        ActivityController<ExampleActivity> controller =
                Robolectric.buildActivity(ExampleActivity.class).setup();
        for (int i = 0; i < 20 && !answered(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ExampleActivity.TAG)) {
            System.out.println("host received: " + item.msg);
        }
        assertTrue(ShadowLog.getLogsForTag(ExampleActivity.TAG).stream().anyMatch(l -> l.msg.equals("onSuccess")));
        assertTrue(ShadowLog.getLogsForTag(ExampleActivity.TAG).stream().anyMatch(l -> l.msg.startsWith("building ")));
        assertNotNull(MapHostStandIn.lastMap());

        View root = controller.get().getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream(new File("target/example-screen.png"))) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static boolean answered() {
        return ShadowLog.getLogsForTag(ExampleActivity.TAG).stream()
                .anyMatch(l -> l.msg.equals("onSuccess") || l.msg.startsWith("onError"));
    }
}
