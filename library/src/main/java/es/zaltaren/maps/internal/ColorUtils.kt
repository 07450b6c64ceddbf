/*
 * Scales a colour's alpha by a factor and keeps its red, green and blue unchanged.
 */
package es.zaltaren.maps.internal

import android.graphics.Color

class ColorUtils {

    companion object {
        @JvmStatic
        fun withAlpha(color: Int, percentAlpha: Float): Int {
            // Alpha 200 at factor 1.5 gives 300, which is capped to 255.
            val newAlpha = (Color.alpha(color) * percentAlpha).coerceAtMost(255f).toInt()
            return Color.argb(newAlpha, Color.red(color), Color.green(color), Color.blue(color))
        }
    }
}
