/*
 * Uses reflection over the generated R.layout class to inflate every layout whose name starts with
 * zaltaren_. Each one goes into a fresh FrameLayout of a host activity, so it meets that
 * activity's theme.
 */
package es.zaltaren.maps.library;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import es.zaltaren.wayfinding.TestHost;

/** Every layout of the library inflates, with the library's theme, in a host activity. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        TestHost.HostActivity activity = Robolectric.buildActivity(TestHost.HostActivity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        int inflated = 0;
        // getFields lists every layout id of the merged R class, including layouts from
        // dependencies, hence the prefix filter.
        for (Field field : R.layout.class.getFields()) {
            if (!field.getName().startsWith("zaltaren_")) {
                continue;
            }
            FrameLayout parent = new FrameLayout(activity);
            inflater.inflate(field.getInt(null), parent, true);
            // The field name is the failure message, so a layout that inflates to nothing is named
            // in the report.
            assertTrue(field.getName(), parent.getChildCount() > 0);
            inflated++;
        }
        // A floor of 30 catches a filter that matches too few layouts, where the loop would pass
        // having checked almost nothing.
        assertTrue(inflated >= 30);
    }
}
