/*
 * Static helpers that start system settings screens or the Wi-Fi throttling help activity from a
 * Context, build HTML that embeds a video by its id, and read whether developer options are on.
 */
package es.zaltaren.maps.internal

import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import es.zaltaren.maps.library.ui.activity.WiFiThrottlingHelpActivity

class SettingsNavigator {


    companion object {
        @JvmStatic
        fun openWiFiThrottlingHelp(context: Context) {
            // Explicit intent to the library's own help screen rather than a system action.
            val intent = Intent(context, WiFiThrottlingHelpActivity::class.java)
            context.startActivity(intent)
        }

        @JvmStatic
        fun openSettings(context: Context) {
            context.startActivity(Intent(Settings.ACTION_SETTINGS))
        }

        @JvmStatic
        fun openDevelopmentSettings(context: Context) {
            context.startActivity(Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS))
        }

        /**
         * Returns the HTML code for an embedded video from youtube.com.
         *
         * @param videoId Video id.
         *
         * @return Embedded HTML code.
         */
        @JvmStatic
        fun buildVideoEmbedHtml(videoId: String): String {
            // The iframe fills the page at 100% with no body margin or padding. The query hides
            // controls and starts playback at once, and videoId is placed into the URL as given.
            return """
                <body style='margin:0;padding:0;'>
                    <iframe width="100%" height="100%" frameborder="0" allowfullscreen
                        src="https://www.youtube.com/embed/${videoId}?controls=0&autoplay=1&showinfo=0">
                    </iframe>
                </body>
            """.trimIndent()
        }

        @JvmStatic
        fun isDevelopmentSettingsEnabled(context: Context): Boolean {
            // From API 17 the flag is read under the Global constant's name, and before that under
            // the Secure one. A missing value defaults to 0, so an unset flag gives false.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                Settings.Secure.getInt(context.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0
            else
                Settings.Secure.getInt(context.contentResolver, Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0
        }
    }
}
