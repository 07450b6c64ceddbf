/*
 * Shows a fixed warning screen from a layout. The companion holds a constant code, and
 * readWarningCode returns it, seen by Java callers as the static getWarningCode.
 */
package es.zaltaren.maps.library.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import es.zaltaren.maps.library.R

class SocialDistancingWarningActivity : AppCompatActivity() {

    companion object {

        const val warningCode: Int = 5454;

        @JvmStatic
        @JvmName("getWarningCode")
        fun readWarningCode(): Int {
            return warningCode
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.zaltaren_activity_social_distancing_warning)
    }
}
