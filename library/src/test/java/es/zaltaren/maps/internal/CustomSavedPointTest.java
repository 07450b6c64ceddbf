/*
 * Drives the custom saved point from start to finish on a loaded TestHost. A long press on the map
 * opens the point's card, and the create and edit buttons open a naming dialog. Its save writes
 * the point as JSON into AppPreferences, and the delete button clears it. After each step the
 * helpers read that stored string, the card's text and the saved point's marker. Every action is
 * followed by a host wait, so the UI has settled before the next check.
 */
package es.zaltaren.maps.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import es.zaltaren.maps.library.R;
import es.zaltaren.standin.maps.StandInMarker;
import es.zaltaren.wayfinding.TestHost;

/** Job 30, the custom point: long press, create, edit and delete the saved point. */
@RunWith(RobolectricTestRunner.class)
public class CustomSavedPointTest {

    private TestHost host;

    /**
     * The stored point is a JSON string, and an empty string means no point is saved.
     */
    private String savedPoint() {
        return AppPreferences.getInstance(host.activity).getCustomSavedPoi();
    }

    /**
     * Gives "name | detail" while the card is on screen and null once it is gone, so a null result
     * shows that the card closed.
     */
    private String card() {
        TextView name = host.activity.findViewById(R.id.txt_poi_name);
        TextView detail = host.activity.findViewById(R.id.txt_poi_detail);
        return name.isShown() ? name.getText() + " | " + detail.getText() : null;
    }

    private void tap(int id) {
        host.activity.findViewById(id).performClick();
        host.idleUntil(() -> false);
    }

    /** Types the name into the open dialog and taps save. */
    private Dialog save(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_poi_name)).setText(name);
        dialog.findViewById(R.id.btn_save_poi).performClick();
        host.idleUntil(() -> false);
        return dialog;
    }

    /**
     * The saved point's marker is told apart by its snippet. If several markers match, the last
     * one is clicked, and null is passed when none matches.
     */
    private void tapSavedPointMarker() {
        StandInMarker marker = null;
        for (StandInMarker m : host.map().markers()) {
            if ("1-10-100000".equals(m.getSnippet())) {
                marker = m;
            }
        }
        host.map().clickMarker(marker);
        host.idleUntil(() -> false);
    }

    @Test
    public void longPressCreatesEditsAndDeletesTheSavedPoint() throws Exception {
        host = TestHost.loaded();
        host.map().longClickMap(new LatLng(40.4168, -3.7038));
        host.idleUntil(() -> false);
        assertEquals("Custom route | Make a route to this point", card());

        tap(R.id.create_custom_poi_button);
        // A blank name is refused: the dialog stays open and nothing is stored.
        Dialog dialog = save("");
        assertTrue(dialog.isShowing());
        assertEquals("", savedPoint());
        // save() fetches the latest dialog, which is still the same open one, so this second try
        // lands in the dialog checked above.
        save("My desk");
        assertFalse(dialog.isShowing());
        JSONObject stored = new JSONObject(savedPoint());
        assertEquals("My desk", stored.getString("name"));
        assertEquals(1, stored.getInt("buildingId"));
        assertEquals(10, stored.getInt("levelId"));

        tapSavedPointMarker();
        // Once the saved point is selected, the detail line names its building and floor instead
        // of the route prompt.
        assertEquals("My desk | Sample Office / Floor 0", card());
        tap(R.id.edit_custom_poi_button);
        assertEquals("My desk", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_poi_name)).getText().toString());
        save("Desk by the window");
        JSONObject edited = new JSONObject(savedPoint());
        assertEquals("Desk by the window", edited.getString("name"));
        // Editing changes only the name, and both stored positions stay as they were.
        assertEquals(stored.get("cartesianCoordinate").toString(), edited.get("cartesianCoordinate").toString());
        assertEquals(stored.get("mapPosition").toString(), edited.get("mapPosition").toString());

        tapSavedPointMarker();
        tap(R.id.delete_custom_poi_button);
        assertEquals("", savedPoint());
        assertEquals(null, card());
        for (StandInMarker m : host.map().markers()) {
            assertFalse("1-10-100000".equals(m.getSnippet()));
        }
    }

    @Test
    public void aLongPressOutsideTheBuildingIsRefused() {
        host = TestHost.loaded();
        // This press is about 0.0012 degrees north of the one in the first test and falls outside
        // the building, so no card opens and a toast explains why.
        host.map().longClickMap(new LatLng(40.4180, -3.7038));
        host.idleUntil(() -> false);

        assertEquals(host.activity.getString(R.string.zaltaren_invalid_custom_point), ShadowToast.getTextOfLatestToast());
        assertEquals(null, card());
    }
}
