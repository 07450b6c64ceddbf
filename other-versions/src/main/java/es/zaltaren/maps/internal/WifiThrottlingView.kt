/*
 * Drives the Wi-Fi throttling UI inside root: a floating button, a sticky message card and
 * messages through MessageDisplay. updateState chooses among them from a ThrottlingState. Tapping
 * the button opens a solutions message whose Settings and Help actions go to an optional
 * WifiThrottlingListener. Tapping the card does the same only while solutions are available. Theme
 * changes recolour the card.
 */
package es.zaltaren.maps.internal

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.google.android.material.floatingactionbutton.FloatingActionButton

import es.zaltaren.maps.library.R
import es.zaltaren.maps.library.ui.view.WifiThrottling.ThrottlingState

class WifiThrottlingView(private val root: View) :
    ThemeManager.ThemeListener {
    /**
     * Set by setSolutionsAvailable and starts as true; it decides whether a card tap opens the
     * solutions.
     */
    private var solutionsAvailable = true
    var listener: WifiThrottlingListener? = null
    /**
     * Last state applied; it is null until the first updateState, so the first call always
     * proceeds.
     */
    private var state: ThrottlingState? = null
    private var messageDisplay: MessageDisplay = MessageDisplay(root.context)

    interface WifiThrottlingListener {
        fun onSettingsRequested()
        fun onHelpRequested()
    }

    init {
        root.findViewById<FloatingActionButton>(R.id.bttWiFiIntentionallyThrottled)
            .setOnClickListener(::onThrottleButtonClick)
        root.findViewById<CardView>(R.id.activeWiFiThrottlingStickyMessage)
            .setOnClickListener(::onStickyMessageClick)
        ThemeManager.register(this)
    }


    private fun onThrottleButtonClick(view: View) {
        onThrottleButtonClicked()
    }

    private fun onStickyMessageClick(view: View) {
        showSolutionsIfAvailable()
    }

    private fun onSettingsClick(view: View) {
        listener?.onSettingsRequested()
    }

    private fun onHelpClick(view: View) {
        listener?.onHelpRequested()
    }

    override fun prepareTheme(appTheme: AppTheme) {
        appTheme.background?.run {
            root.findViewById<CardView>(R.id.activeWiFiThrottlingStickyMessage)
                .setCardBackgroundColor(
                    this.getColor()
                )
        }
    }

    fun hideThrottlingBanner() {
        root.findViewById<FloatingActionButton>(R.id.bttWiFiIntentionallyThrottled).hide()
        root.findViewById<CardView>(R.id.activeWiFiThrottlingStickyMessage).visibility = View.GONE
    }

    fun updateState(state: ThrottlingState) {
        // A repeated state is ignored, so its messages are not shown again.
        if (state == this.state) return
        this.state = state
        // Removes the message left by the previous state before the new state shows its own.
        messageDisplay.clear()
        when (state) {
            ThrottlingState.CONFIGURABLE_INTENTIONALLY_THROTTLED -> {
                messageDisplay.message(R.string.zaltaren_wifi_intentionally_throttled).show()
                root.findViewById<TextView>(R.id.lblActiveWiFiThrottlingStickyMessage)
                    .text = root.resources.getString(
                    R.string.zaltaren_wifi_intentionally_throttled
                )
                // This branch sets the card text and shows the button, but leaves the card's
                // visibility and solutionsAvailable unchanged.
                showThrottleButton()
            }
            ThrottlingState.CONFIGURABLE_DEACTIVATED -> {
                hideThrottlingBanner()
            }
            ThrottlingState.CONFIGURABLE_ACTIVATED -> {
                messageDisplay.message(R.string.zaltaren_wifi_throttling_accuracy_low).indefinite().present()
                root.findViewById<TextView>(R.id.lblActiveWiFiThrottlingStickyMessage)
                    .text =
                    root.resources.getString(R.string.zaltaren_configurable_wifi_throttling_message)
                // Both this state and NON_CONFIGURABLE set the card text and then reveal the card
                // through setSolutionsAvailable. Only this state lets a card tap open the
                // solutions.
                setSolutionsAvailable(true)
            }
            ThrottlingState.NON_CONFIGURABLE -> {
                root.findViewById<TextView>(R.id.lblActiveWiFiThrottlingStickyMessage)
                    .text = root.resources.getString(R.string.zaltaren_android_9_wifi_restriction)
                setSolutionsAvailable(false)
            }
            // An unknown state hides the banner, the same as CONFIGURABLE_DEACTIVATED.
            ThrottlingState.CONFIGURABLE_UNKNOWN -> hideThrottlingBanner()
        }
    }

    fun setSolutionsAvailable(available: Boolean) {
        root.findViewById<ImageView>(R.id.imgWiFiThrottlingSolutionsAvailable)
            .visibility = if (available) View.VISIBLE else View.GONE
        solutionsAvailable = available
        // isShown is false if the card or any ancestor is not visible, or if it is detached. In
        // that case the card is scaled in.
        if (!root.findViewById<CardView>(R.id.activeWiFiThrottlingStickyMessage).isShown) {
            ViewAnimations.scaleIn(root.findViewById<CardView>(R.id.activeWiFiThrottlingStickyMessage))
        }
    }

    private fun showThrottleButton() {
        root.findViewById<FloatingActionButton>(R.id.bttWiFiIntentionallyThrottled).show()
    }

    fun onThrottleButtonClicked() {
        // The button opens the solutions whatever solutionsAvailable holds.
        showSolutions()
    }

    fun showSolutionsIfAvailable() {
        if (solutionsAvailable) showSolutions()
    }

    private fun showSolutions() {
        // Both actions forward to listener; while it is null, tapping them does nothing.
        messageDisplay.setPrimaryAction(::onSettingsClick)
        messageDisplay.setSecondaryAction(::onHelpClick)
        messageDisplay.title(R.string.zaltaren_wifi_throttling_solutions_title).showWithActions()
    }
}
