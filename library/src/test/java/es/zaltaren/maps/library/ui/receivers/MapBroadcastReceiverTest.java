/*
 * Checks that an explicit broadcast to MapBroadcastReceiver carrying the int extra "buildingID"
 * makes that building active. The test records active-building events through the host's listener
 * and pans far from the sample building. It then clears the log, sends the broadcast and expects
 * exactly one activation of building "1".
 */
package es.zaltaren.maps.library.ui.receivers;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.wayfinding.OnActiveBuildingListener;
import es.zaltaren.wayfinding.TestHost;

/**
 * Job 38: a broadcast with a building id makes that building the current one.
 */
@RunWith(RobolectricTestRunner.class)
public class MapBroadcastReceiverTest {

    @Test
    public void broadcastWithBuildingIdMakesItCurrent() {
        TestHost host = TestHost.loaded();
        List<String> events = new ArrayList<>();
        host.library.setOnActiveBuildingListener(new OnActiveBuildingListener() {
            @Override public void onActiveBuildingChange(Building building) { events.add("active " + building.getIdentifier()); }
            @Override public void onNoActiveBuilding() { events.add("none"); }
        });
        // The user pans far away from the sample building.
        host.map().moveCameraByGesture(new CameraPosition(new LatLng(10, 10), 15, 0, 0));
        // The condition is never true, so this wait ends only on idleUntil's own limit, which lets
        // every effect of the pan settle before the log is cleared.
        host.idleUntil(() -> false);
        // Clearing here makes the assertions count only what the broadcast causes.
        events.clear();

        // The extra is the int 1, while the listener and the active building report the identifier
        // as the string "1".
        host.activity.sendBroadcast(new Intent(host.activity, MapBroadcastReceiver.class).putExtra("buildingID", 1));
        host.idle();

        // List equality means a second "active 1" or a trailing "none" would fail the test.
        assertEquals(Arrays.asList("active 1"), events);
        assertEquals("1", host.library.getActiveBuilding().building.getIdentifier());
    }
}
