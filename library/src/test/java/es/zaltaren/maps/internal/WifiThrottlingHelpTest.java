/*
 * Checks the Wi-Fi throttling warning flow, which sits behind the library's feature flag. Starting
 * positioning shows a sticky card whose click opens a solutions dialog; its entries start either a
 * mail chooser or the help activity, and returning to the map restarts positioning with a toast.
 * Each test begins from a loaded host with features enabled. The after method stops positioning
 * only if the LocationTracker singleton reports it running, because that singleton outlives each
 * test instance. One test drives the ViewAnimations helpers directly, and the last covers the
 * ignore-throttling preference and its dialog switch.
 */
package es.zaltaren.maps.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import es.zaltaren.maps.library.R;
import es.zaltaren.maps.library.ui.activity.WiFiThrottlingHelpActivity;
import es.zaltaren.wayfinding.TestHost;

/**
 * Job 28: the device throttles Wi-Fi scans (the developer option is on by default): the sticky
 * card, the solutions dialog, the help screen, the support e-mail and "do not warn me again".
 */
@RunWith(RobolectricTestRunner.class)
public class WifiThrottlingHelpTest {

    private TestHost host;

    @Before
    public void loadHost() {
        host = TestHost.loaded();
        host.bindGroundTruthService();
        // The throttling help is behind the feature flag, which flips with each tap on the map.
        host.tapMapToEnableFeatures();
    }

    @After
    public void stopDevice() {
        // A run left going on the singleton would carry into the next test; the guard skips
        // stopping when the test never started positioning.
        if (LocationTracker.getInstance().isRunning()) {
            host.library.stopPositioning();
            host.idle();
        }
    }

    @Test
    public void cardOffersTheHelpScreenAndTheSupportMail() {
        host.library.startPositioning("1");
        host.idle();

        View card = host.activity.findViewById(R.id.activeWiFiThrottlingStickyMessage);
        // Shown right after the start, with the configurable message rather than the
        // intentionally-throttled one.
        assertTrue(card.isShown());
        assertEquals(host.activity.getString(R.string.zaltaren_configurable_wifi_throttling_message),
                ((TextView) host.activity.findViewById(R.id.lblActiveWiFiThrottlingStickyMessage)).getText().toString());

        card.performClick();
        // Each option is reached through the latest dialog, so the card is clicked again before
        // each one.
        ShadowDialog.getLatestDialog().findViewById(R.id.solutionContactSupport).performClick();
        Intent chooser = shadowOf(host.activity).getNextStartedActivity();
        // The support option starts a chooser; the mail intent inside it as EXTRA_INTENT is
        // checked for a SENDTO action, a bare mailto and exactly one recipient.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"support@vendor.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        card.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.solutionDeactivateWiFiThrottling).performClick();
        Intent help = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(WiFiThrottlingHelpActivity.class.getName(), help.getComponent().getClassName());

        // The help screen: its button opens the settings (developer options are off here).
        host.controller.pause().stop();
        // Robolectric records started activities without launching them, so the help screen is
        // built here from the captured intent.
        ActivityController<WiFiThrottlingHelpActivity> screen = Robolectric.buildActivity(WiFiThrottlingHelpActivity.class, help).setup();
        Activity helpActivity = screen.get();
        helpActivity.findViewById(R.id.fabGotoRootSettings).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(helpActivity).getNextStartedActivity().getAction());
        // Torn down fully before the map comes back, as when the user leaves the help screen.
        screen.pause().stop().destroy();

        // Back on the map, positioning restarts to pick up the new setting.
        host.controller.start().resume();
        host.idle();
        // The restart toast and a running tracker together show that resuming the map restarted
        // positioning.
        assertEquals(host.activity.getString(R.string.zaltaren_positioning_restarted), ShadowToast.getTextOfLatestToast());
        assertTrue(LocationTracker.getInstance().isRunning());
    }

    // The card's expand leaves it shown even where an earlier fade-out of the same helpers hid it.
    @Test
    public void expandingTheCardAfterAFadeOutLeavesItShown() {
        View card = host.activity.findViewById(R.id.activeWiFiThrottlingStickyMessage);
        // Made visible first so the fade-out has something to hide; the wait ends once the
        // fade-out sets GONE.
        card.setVisibility(View.VISIBLE);
        ViewAnimations.fadeOut(card);
        host.idleUntil(() -> card.getVisibility() == View.GONE);

        ViewAnimations.expandVertically(card);
        // The condition never holds, so this waits out idleUntil's own bound and lets the expand
        // animation end before visibility is read.
        host.idleUntil(() -> false);

        assertEquals(View.VISIBLE, card.getVisibility());
    }

    @Test
    public void ignoringTheThrottlingRestartsPositioning() {
        // Set before starting, so the card shows the intentionally-throttled text instead of the
        // configurable message.
        AppPreferences.getInstance(host.activity).setIgnoreWifiThrottling(true);
        host.library.startPositioning("1");
        host.idle();
        assertEquals(host.activity.getString(R.string.zaltaren_wifi_intentionally_throttled),
                ((TextView) host.activity.findViewById(R.id.lblActiveWiFiThrottlingStickyMessage)).getText().toString());

        // Checking the ignore switch and confirming the dialog must restart positioning, which the
        // toast and the running tracker confirm.
        host.activity.findViewById(R.id.bttWiFiIntentionallyThrottled).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SwitchCompat) dialog.findViewById(R.id.solutionIgnoreWiFiThrottling)).setChecked(true);
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();

        assertEquals(host.activity.getString(R.string.zaltaren_positioning_restarted), ShadowToast.getTextOfLatestToast());
        assertTrue(LocationTracker.getInstance().isRunning());
    }
}
