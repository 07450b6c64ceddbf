/*
 * Drives the Wi-Fi throttling UI inside root: a floating button, a sticky card with a message and
 * a solutions icon, and a solutions dialog from one shared ThrottlingPopupBuilder. setState maps
 * each WiFiThrottlingConfiguration to a message, a set of dialog options and the views that
 * appear. Tapping the button always opens the dialog, while tapping the card opens it only while
 * solutions are available. Choices made in the dialog reach the external
 * ThrottlingSolutionListener as deactivate or ignore requests.
 */
package es.zaltaren.maps.internal

import androidx.cardview.widget.CardView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import es.zaltaren.maps.library.R
import es.zaltaren.maps.library.ui.view.WiFiThrottlingStateListener.WiFiThrottlingConfiguration

class ThrottlingPresenter(val root: View) : ThemeManager.ThemeListener {
    var listener: ThrottlingSolutionListener? = null
    private var state: WiFiThrottlingConfiguration? = null
    private val dialogBuilder: ThrottlingPopupBuilder = ThrottlingPopupBuilder(root.context)
    private var solutionsAvailable: Boolean = false

    init {
        // Starts true, so tapping the card opens the dialog even before any state is set.
        solutionsAvailable = true

        root.findViewById<FloatingActionButton>(R.id.bttWiFiIntentionallyThrottled).setOnClickListener { onFabClick(this, it) }

        root.findViewById<CardView>(R.id.activeWiFiThrottlingStickyMessage).setOnClickListener { onStickyClick(this, it) }

        ThemeManager.prepareCurrentTheme(this)
    }

    override fun prepareTheme(theme: AppTheme) {
        theme.colors?.primary?.let {
            root.findViewById<CardView>(R.id.activeWiFiThrottlingStickyMessage).setCardBackgroundColor(it)
        }
    }

    fun hideThrottlingMessage() {
        root.findViewById<FloatingActionButton>(R.id.bttWiFiIntentionallyThrottled).hide()
        root.findViewById<CardView>(R.id.activeWiFiThrottlingStickyMessage).visibility = View.GONE
    }

    fun setState(condition: WiFiThrottlingConfiguration) {
        if (condition === state) {
            return
        }

        // Clears the option flags left by the last state so they do not pile up. The message is
        // not cleared, so NON_CONFIGURABLE shows whatever message an earlier state set, with no
        // options.
        dialogBuilder.reset()
        when (condition) {
            // Shows only the button; the card text is updated here, but the card is not expanded.
            WiFiThrottlingConfiguration.CONFIGURABLE_INTENTIONALLY_THROTTLED -> {
                dialogBuilder
                    .setMessage(R.string.zaltaren_wifi_intentionally_throttled)
                    .withIgnore()
                root.findViewById<TextView>(R.id.lblActiveWiFiThrottlingStickyMessage).text =
                    root.resources.getString(R.string.zaltaren_wifi_intentionally_throttled)

                showFab()
            }

            // Expands the card with the solutions icon, and the dialog offers deactivation and
            // support.
            WiFiThrottlingConfiguration.CONFIGURABLE_ACTIVATED -> {
                dialogBuilder
                    .setMessage(R.string.zaltaren_wifi_throttling_accuracy_low)
                    .withDeactivate()
                    .withContactSupport()
                root.findViewById<TextView>(R.id.lblActiveWiFiThrottlingStickyMessage).text =
                    root.resources.getString(R.string.zaltaren_configurable_wifi_throttling_message)

                setSolutionsAvailable(true)
            }

            // Hides both the button and the card, and leaves solutionsAvailable as it was.
            WiFiThrottlingConfiguration.CONFIGURABLE_DEACTIVATED,
            WiFiThrottlingConfiguration.CONFIGURABLE_UNKNOWN -> hideThrottlingMessage()

            // Shows the card without the icon. Setting solutionsAvailable to false makes taps on
            // the card do nothing.
            WiFiThrottlingConfiguration.NON_CONFIGURABLE -> {
                root.findViewById<TextView>(R.id.lblActiveWiFiThrottlingStickyMessage).text =
                    root.resources.getString(R.string.zaltaren_android_9_wifi_restriction)

                setSolutionsAvailable(false)
            }
        }
    }

    fun setSolutionsAvailable(available: Boolean) {
        root.findViewById<ImageView>(R.id.imgWiFiThrottlingSolutionsAvailable).visibility =
            if (available) View.VISIBLE else View.GONE

        solutionsAvailable = available

        // isShown is true only when the card and all its ancestors are visible. A card already on
        // screen is not animated again; otherwise it grows from a scaleY of 0.
        if (root.findViewById<CardView>(R.id.activeWiFiThrottlingStickyMessage).isShown) {
            return
        }

        ViewAnimations.expandVertically(root.findViewById<CardView>(R.id.activeWiFiThrottlingStickyMessage))
    }

    fun showFab() {
        root.findViewById<FloatingActionButton>(R.id.bttWiFiIntentionallyThrottled).show()
    }

    fun openSolutions() {
        showSolutionsDialog()
    }

    fun showSolutionsIfAvailable() {
        if (solutionsAvailable) {
            showSolutionsDialog()
        }
    }

    fun showSolutionsDialog() {
        // Both handlers read presenter.listener at click time, so a listener assigned later still
        // receives the request.
        dialogBuilder.ignoreListener = View.OnClickListener { onIgnoreClick(this, it) }

        dialogBuilder.deactivateListener = View.OnClickListener { onDeactivateClick(this, it) }
        // The title is set on every open because setState sets only messages and options.
        dialogBuilder.setTitle(R.string.zaltaren_wifi_throttling_solutions_title).show()
    }

    interface ThrottlingSolutionListener {
        fun onDeactivateRequested()
        fun onIgnoreRequested()
    }

    companion object {
        private fun onFabClick(presenter: ThrottlingPresenter, view: View) {
            presenter.openSolutions()
        }

        private fun onStickyClick(presenter: ThrottlingPresenter, view: View) {
            presenter.showSolutionsIfAvailable()
        }

        private fun onIgnoreClick(presenter: ThrottlingPresenter, view: View) {
            presenter.listener?.onIgnoreRequested()
        }

        private fun onDeactivateClick(presenter: ThrottlingPresenter, view: View) {
            presenter.listener?.onDeactivateRequested()
        }
    }
}
