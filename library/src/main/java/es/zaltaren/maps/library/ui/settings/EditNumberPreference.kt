/*
 * Text preference whose summary adds the current value and an optional measurement unit to the
 * summary set in XML. The unit comes from custom styled attributes. When no text is stored, the
 * summary shows the default value captured in onGetDefaultValue.
 */
package es.zaltaren.maps.library.ui.settings

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.preference.EditTextPreference
import es.zaltaren.maps.library.R

/**
 * A Preference to set a numeric value.
 */
internal class EditNumberPreference(context: Context, attrs: AttributeSet) :
    EditTextPreference(context, attrs) {

    private var summary: CharSequence? = null
    private var measurementUnit: String? = null
    /**
     * Set in onGetDefaultValue, which the preference framework calls only when a default value is
     * declared. getSummary reads it when no text is stored, so such a preference needs a default.
     */
    private lateinit var mDefaultValue: Any

    init {
        val array: TypedArray =
            context.obtainStyledAttributes(attrs, R.styleable.zaltaren_EditNumberPreference)
        array.let { array ->
            measurementUnit =
                array.getString(R.styleable.zaltaren_EditNumberPreference_zaltaren_measurementUnit)
            summary = summary ?: array.getString(R.styleable.Preference_android_summary)
            array.recycle()
        }
    }

    override fun onGetDefaultValue(a: TypedArray?, index: Int): Any {
        mDefaultValue = super.onGetDefaultValue(a, index)
        return mDefaultValue
    }

    override fun getSummary(): CharSequence {
        val superSummary: CharSequence = super.getSummary() ?: ""
        val measurement = measurementUnit ?: ""
        val currentValueLabel = context?.getString(R.string.zaltaren_settings_current_value)
        // The newline only separates a non-empty base summary. For example, base "Radius", text
        // "50" and unit "m" give "Radius\n" followed by the label and ": 50m".
        val newLine = if (superSummary.isEmpty()) "" else "\n"
        val currentState = if (text.isNullOrEmpty()) mDefaultValue else text

        val dynamicSummary =
        "$superSummary$newLine$currentValueLabel: $currentState$measurement"
        return dynamicSummary
    }
}
