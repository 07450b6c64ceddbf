/*
 * Colour helpers for image buttons. scaleAlpha and darken each rebuild an ARGB int channel by
 * channel. applyTint turns darken's result into a background tint that changes on press.
 */
package es.zaltaren.maps.internal

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff

import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.view.ViewCompat

class ButtonTint {

    companion object {

        @JvmStatic
        fun scaleAlpha(color: Int, factor: Float): Int {
            // Only alpha is scaled, and it is capped at 255. For example, alpha 128 with factor
            // 1.5 gives 192, and with factor 3 it gives 255; the RGB channels are kept.
            return Color.argb(
                Math.min(Color.alpha(color) * factor, 255f).toInt(),
                Color.red(color),
                Color.green(color),
                Color.blue(color)
            )
        }

        @JvmStatic
        fun darken(color: Int, factor: Float): Int {
            // Each RGB channel is multiplied and truncated while alpha is kept, so red 200 with
            // factor 0.85 becomes 170.
            return Color.argb(
                Color.alpha(color),
                (Color.red(color) * factor).toInt(),
                (Color.green(color) * factor).toInt(),
                (Color.blue(color) * factor).toInt()
            )
        }

        @JvmStatic
        fun applyTint(button: AppCompatImageButton, color: Int) {
            // Darker tint while pressed, the given color otherwise
            val states = arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf())
            // The colours match the states by index. The empty state set matches every state, so
            // it must come last, or the pressed entry would never be picked.
            val colors = intArrayOf(darken(color, 0.85f), color)
            ViewCompat.setBackgroundTintList(button, ColorStateList(states, colors))
            // SRC_OVER draws the tint over the button's background drawable.
            ViewCompat.setBackgroundTintMode(button, PorterDuff.Mode.SRC_OVER)
        }
    }
}
