/*
 * Builds and shows an AlertDialog of Wi-Fi throttling remedies. Callers set the title and message
 * resources and pick which options appear, then call show, which inflates a fresh layout on each
 * call. The deactivate option calls deactivateListener, opens the help screen and dismisses, while
 * contact support opens the e-mail chooser and dismisses. The positive button calls ignoreListener
 * only when the ignore switch is shown and checked. The option flags persist between shows until
 * reset.
 */
package es.zaltaren.maps.internal

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.SwitchCompat
import es.zaltaren.maps.library.R

class ThrottlingPopupBuilder(val context: Context) {
    private var showIgnore: Boolean = false
    private var showDeactivate: Boolean = false
    private var showContactSupport: Boolean = false
    var deactivateListener: View.OnClickListener? = null

    var ignoreListener: View.OnClickListener? = null
    /**
     * Stays 0 until setTitle or setMessage is called. show passes these ids straight to setTitle
     * and getString, so both must be set first.
     */
    private var titleRes: Int = 0

    private var messageRes: Int = 0

    /**
     * Clears only the three option flags; the title, message and listeners keep their last values.
     */
    fun reset() {
        showIgnore = false
        showDeactivate = false
        showContactSupport = false
    }

    fun setTitle(@StringRes titleRes: Int): ThrottlingPopupBuilder {
        this.titleRes = titleRes
        return this
    }

    fun setMessage(@StringRes messageRes: Int): ThrottlingPopupBuilder {
        this.messageRes = messageRes
        return this
    }

    fun withDeactivate(): ThrottlingPopupBuilder {
        showDeactivate = true
        return this
    }

    fun withContactSupport(): ThrottlingPopupBuilder {
        showContactSupport = true
        return this
    }

    fun withIgnore(): ThrottlingPopupBuilder {
        showIgnore = true
        return this
    }

    fun show() {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.zaltaren_active_wifi_throttling_popup, null)

        val positiveListener =
            DialogInterface.OnClickListener { dialogInterface, which ->
                onIgnoreConfirmed(this, dialogView, dialogInterface, which)
            }

        val dialog = AlertDialog.Builder(context)
            .setIcon(R.drawable.info)
            .setTitle(titleRes)
            .setView(dialogView)
            .setPositiveButton(if (showIgnore) android.R.string.ok else R.string.zaltaren_close, positiveListener)
            .create()

        // All three options start hidden so that only the flags chosen before this show make them
        // visible.
        dialogView.findViewById<TextView>(R.id.solutionDeactivateWiFiThrottling).visibility = View.GONE
        dialogView.findViewById<SwitchCompat>(R.id.solutionIgnoreWiFiThrottling).visibility = View.GONE
        dialogView.findViewById<TextView>(R.id.solutionContactSupport).visibility = View.GONE

        if (showDeactivate) {
            dialogView.findViewById<TextView>(R.id.solutionDeactivateWiFiThrottling).visibility = View.VISIBLE
            // Set after create so that the handler can dismiss the dialog that was built.
            dialogView.findViewById<TextView>(R.id.solutionDeactivateWiFiThrottling).setOnClickListener {
                onDeactivateClick(this, dialog, it)
            }
        }

        if (showIgnore) {
            dialogView.findViewById<SwitchCompat>(R.id.solutionIgnoreWiFiThrottling).visibility = View.VISIBLE
        }

        if (showContactSupport) {
            dialogView.findViewById<TextView>(R.id.solutionContactSupport).visibility = View.VISIBLE
            dialogView.findViewById<TextView>(R.id.solutionContactSupport).setOnClickListener {
                onContactSupportClick(this, dialog, it)
            }
        }
        dialogView.findViewById<TextView>(R.id.lblActiveWiFiThrottlingPopupMessage).text =
            context.getString(messageRes)

        // Touches outside do not close it. The back key still can, and then neither listener runs.
        dialog.setCanceledOnTouchOutside(false)

        dialog.show()
    }

    companion object {
        private fun onDeactivateClick(builder: ThrottlingPopupBuilder, dialog: AlertDialog, view: View) {
            builder.deactivateListener?.onClick(view)
            SettingsNavigator.openWiFiThrottlingHelp(builder.context)
            dialog.dismiss()
        }

        private fun onContactSupportClick(
            builder: ThrottlingPopupBuilder,
            dialog: AlertDialog,
            view: View
        ) {
            SupportEmailHelper.sendSupportEmail(builder.context)
            dialog.dismiss()
        }

        private fun onIgnoreConfirmed(builder: ThrottlingPopupBuilder, view: View, dialog: DialogInterface, which: Int) {
            val listener = builder.ignoreListener
            // For example, if ignore is shown but the switch is unchecked, the listener is skipped
            // and the dialog is still dismissed.
            if (builder.showIgnore &&
                view.findViewById<SwitchCompat>(R.id.solutionIgnoreWiFiThrottling).isChecked &&
                listener != null
            ) {
                // The switch itself is passed as the clicked view.
                listener.onClick(view.findViewById<SwitchCompat>(R.id.solutionIgnoreWiFiThrottling))
            }
            dialog.dismiss()
        }
    }


}
