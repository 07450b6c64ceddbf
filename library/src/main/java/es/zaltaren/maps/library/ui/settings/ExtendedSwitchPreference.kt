/*
 * Switch preference whose summary joins the current value label, the placeholder or a dash, and
 * the on or off text that matches the checked state.
 */
package es.zaltaren.maps.library.ui.settings

import android.content.Context
import android.util.AttributeSet
import androidx.preference.SwitchPreference
import es.zaltaren.maps.library.R

internal class ExtendedSwitchPreference(context: Context, attrs: AttributeSet) :
    SwitchPreference(
    context,
    attrs
)
{
    private var placeholder: String? = null // Text shown in the summary after the current value label
    /**
     * These copy the XML on and off texts before the init block clears them, so the base class
     * does not also show them. Property initializers run before the later init block.
     */
    private val summaryOnText: CharSequence = summaryOn ?: ""
    private val summaryOffText: CharSequence = summaryOff ?: ""

    init {
        summaryOn = null
        summaryOff = null
    }

    override fun getSummary(): CharSequence {
        val currentValue = isChecked

        // Get current state
        val currentState: CharSequence = if (currentValue) summaryOnText else summaryOffText

        val currentValueLabel = context?.getString(R.string.zaltaren_settings_current_value)
        val messageStateText = if (placeholder == null) "-" else placeholder

        val dynamicSummary =
            "$currentValueLabel: $messageStateText. $currentState"
        return dynamicSummary
    }
}
