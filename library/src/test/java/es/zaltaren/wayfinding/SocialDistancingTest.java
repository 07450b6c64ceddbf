/*
 * Checks the distance warnings end to end: each case sets the safety preferences, places the
 * simulated device next to a sample device, starts positioning and then runs by hand the service
 * the library asked the system to start. Time moves only by idling the main looper, so every wait
 * and quiet period is measured in looper time. Helpers read back what the library produced:
 * started activities for the warning screen and posted notifications for the tray alerts. setUp
 * runs before each case and turns the check on; tearDown destroys the service so the next case
 * does not inherit it.
 */
package es.zaltaren.wayfinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import es.zaltaren.maps.internal.AppPreferences;
import es.zaltaren.maps.library.R;
import es.zaltaren.maps.library.ui.activity.SocialDistancingWarningActivity;
import es.zaltaren.sdk.location.LocationManager;

import static es.zaltaren.wayfinding.RealtimePositionsTest.at;
import static es.zaltaren.wayfinding.RealtimePositionsTest.positioningHost;

/**
 * Job 36: with the safety-distance preference on, the in-app warning (RealTimePresenter →
 * SocialDistancingWarningActivity + the service's notification) and the service's own polling of the
 * real-time endpoint. The sample server has device-a at (20, 15) on the ground floor and device-b
 * at (40, 30) on the first floor, inside the "Meeting room" geofence. The library's and the SDK
 * stand-in's clocks are instrumented to read the looper's clock, set to the wall clock as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"es.zaltaren.maps.internal", "es.zaltaren.sdk"})
public class SocialDistancingTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = AppPreferences.getInstance(app);
    // Null until startPositioning builds the service; tearDown only destroys it when it was built.
    private ServiceController<SocialDistanceNotificationService> service;
    private TestHost host;
    // Assigned inside the idleUntil condition, so it keeps the intent that ended the wait and can
    // later be handed back as the activity result.
    private Intent warning;

    @Before
    public void setUp() {
        // Moves the looper's clock up to the wall clock, so time-based logic sees current
        // timestamps rather than a clock near zero.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        prefs.setBoolean(app.getString(R.string.zaltaren_pref_check_safety_distance), true);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    /** Starts positioning and, as the system does, runs the service the library starts. */
    private void startPositioning() {
        host.library.startPositioning();
        // peek leaves the intent queued; the following getNextStartedService then consumes that
        // same intent.
        host.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SocialDistanceNotificationService.class.getName(), started.getComponent().getClassName());
        // The service is created and started with flags 0 and start id 1 only here; nothing runs
        // it by itself, so without these calls there would be no polling and no notifications.
        service = Robolectric.buildService(SocialDistanceNotificationService.class, started).create().startCommand(0, 1);
    }

    /** The next warning screen the library started, or null. */
    private Intent nextWarning() {
        Intent started;
        // Each call consumes started activities until it finds a warning, and drops any other
        // activity it passes on the way. A second call therefore only sees warnings started after
        // the first one.
        while ((started = shadowOf(host.activity).getNextStartedActivity()) != null) {
            // An intent without an explicit component compares against null and is skipped instead
            // of throwing.
            if (SocialDistancingWarningActivity.class.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    private List<String> notificationTitles() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // String.valueOf turns a notification with no title into the text "null", so the contains
        // checks never fail on a missing title.
        return shadowOf(manager).getAllNotifications().stream()
                .map(n -> String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))).collect(Collectors.toList());
    }

    @Test
    public void tooManyPeopleCloseByShowTheWarningThenAQuietPeriod() {
        // One other device within the safe distance (2 m) is already too many.
        prefs.setInt(app.getString(R.string.zaltaren_pref_max_close_people), 0);
        // Built after the preference is written, so the library starts with the limit of 0 already
        // in place.
        host = positioningHost(TestHost.settings());

        // The user stands half a metre from device-a for a minute and a half.
        LocationManager.simulateWalk(Collections.nCopies(90, at("10", 20.5, 15.5)));
        startPositioning();
        host.idleUntil(() -> (warning = nextWarning()) != null);

        assertNotNull(warning);
        assertTrue(notificationTitles().contains(app.getString(R.string.zaltaren_tray_notification_social_distance_title)));

        // Back from the warning screen: no new warning for 30 s, although the crowd stays.
        shadowOf(host.activity).receiveResult(warning, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        // 25 s into the 30 s quiet period, no new warning may have started.
        assertNull(nextWarning());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // The extra 15 s brings the total to 40 s, past the quiet period, and the crowd is still
        // there, so a new warning must appear.
        assertNotNull(nextWarning());
    }

    @Test
    public void theServiceNotifiesACrowdedGeofence() {
        // device-b alone makes the meeting room crowded.
        prefs.setInt(app.getString(R.string.zaltaren_pref_geofence_max_close_people), 1);
        // Built after the geofence limit is written, for the same reason as in the first case.
        host = positioningHost(TestHost.settings());

        // The user stands in the meeting room, 5 m from device-b, for a minute.
        LocationManager.simulateWalk(Collections.nCopies(60, at("11", 45, 30)));
        startPositioning();
        // This runs 10 s of looper time, still short of the 30 s poll, so the crowded-room alert
        // must not be there yet.
        host.idleUntil(() -> false);
        assertFalse(notificationTitles().contains(app.getString(R.string.zaltaren_tray_notification_crowded_geofence_title)));

        // The service polls the real-time endpoint every 30 s (the notification interval preference).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        // 10 s plus 25 s gives 35 s, past the first 30 s poll, so the crowded-room alert is now
        // posted.
        assertTrue(notificationTitles().contains(app.getString(R.string.zaltaren_tray_notification_crowded_geofence_title)));
        assertFalse(notificationTitles().contains(app.getString(R.string.zaltaren_tray_notification_social_distance_title)));
        // The alert comes beside the service's own notification, not in its place.
        assertTrue(notificationTitles().contains(app.getString(R.string.zaltaren_tray_notification_foreground_title)));
    }
}
