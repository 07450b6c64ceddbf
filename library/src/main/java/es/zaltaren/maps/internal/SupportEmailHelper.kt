/*
 * Opens a chooser for a support e-mail about Wi-Fi throttling. It uses a fixed recipient, a
 * subject from resources and a body filled with the device model and Android release.
 */
package es.zaltaren.maps.internal

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import es.zaltaren.maps.library.R

class SupportEmailHelper {


    companion object {
        @JvmStatic
        fun sendSupportEmail(context: Context) {
            val mailTo = "mailto:"
            val mailRecipient = "support@vendor.example"
            Intent(Intent.ACTION_SENDTO).apply {
                // A bare mailto URI with ACTION_SENDTO limits the choice to e-mail apps, and the
                // recipient goes in through EXTRA_EMAIL.
                data = Uri.parse(mailTo)
                putExtra(Intent.EXTRA_EMAIL, arrayOf(mailRecipient))
                putExtra(
                    Intent.EXTRA_SUBJECT,
                    context.getString(R.string.zaltaren_wifi_throttling_email_title)
                )
                putExtra(
                    Intent.EXTRA_TEXT,
                    context.getString(
                        R.string.zaltaren_wifi_throttling_email_text,
                        Build.MODEL,
                        Build.VERSION.RELEASE
                    )
                )
                // Runs inside apply, after all extras are set, so the chooser wraps the complete
                // intent.
                context.startActivity(
                    Intent.createChooser(
                        this,
                        context.getString(R.string.zaltaren_send_email)
                    )
                )
            }
        }
    }
}
