/*
 * Builds the settings screen's EditNumberPreference and ExtendedSwitchPreference from attribute
 * sets made with Robolectric and checks the summaries they compose. For number widgets the
 * expected strings are the summary attribute, a newline, then "Current value: " with the stored
 * text or the default and any measurement unit. Switch widgets always show a "-" value, then ". "
 * and the summaryOn or summaryOff text that matches the checked state.
 */
package es.zaltaren.maps.library.ui.settings;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import es.zaltaren.maps.library.R;

/**
 * Job 43: the summaries of the settings screen's own preference widgets.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceWidgetsTest {

    /**
     * The Robolectric application context, shared by every widget built in this class.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void editNumberSummaryShowsTheValueOrTheDefaultWithItsUnit() {
        EditNumberPreference interval = new EditNumberPreference(context, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.summary, "Update interval")
                .addAttribute(android.R.attr.defaultValue, "2")
                .addAttribute(R.attr.zaltaren_measurementUnit, "s")
                .build());
        // No text has been set yet, so the default "2" is shown with the unit "s" joined directly
        // to it, giving "2s".
        assertEquals("Update interval\nCurrent value: 2s", interval.getSummary().toString());
        // Once text is stored, it replaces the default in the summary while the unit stays
        // appended.
        interval.setText("5");
        assertEquals("Update interval\nCurrent value: 5s", interval.getSummary().toString());

        // An empty summary attribute drops both the first line and its newline, and with no unit
        // attribute nothing follows the "3".
        EditNumberPreference plain = new EditNumberPreference(context, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.summary, "")
                .addAttribute(android.R.attr.defaultValue, "3")
                .build());
        assertEquals("Current value: 3", plain.getSummary().toString());
    }

    @Test
    public void editNumberWithoutASummaryShowsTheValueAlone() {
        // With no summary attribute at all, the result is the same as the empty-summary case
        // above.
        EditNumberPreference plain = new EditNumberPreference(context, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.defaultValue, "3")
                .build());
        assertEquals("Current value: 3", plain.getSummary().toString());
    }

    @Test
    public void switchSummaryShowsTheTextOfItsState() {
        ExtendedSwitchPreference wifi = new ExtendedSwitchPreference(context, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.summaryOn, "Wi-Fi scans on")
                .addAttribute(android.R.attr.summaryOff, "Wi-Fi scans off")
                .build());
        wifi.setChecked(true);
        // Only the text after ". " follows setChecked, while the value part stays "-" in both
        // states.
        assertEquals("Current value: -. Wi-Fi scans on", wifi.getSummary().toString());
        wifi.setChecked(false);
        assertEquals("Current value: -. Wi-Fi scans off", wifi.getSummary().toString());
    }

    @Test
    public void switchWithoutOnAndOffTextsShowsTheLabelAlone() {
        ExtendedSwitchPreference plain = new ExtendedSwitchPreference(context, Robolectric.buildAttributeSet().build());
        // With neither text given, the ". " separator still remains, with nothing after it.
        assertEquals("Current value: -. ", plain.getSummary().toString());
    }
}
