/*
 * Shows or hides a clickable location-services alert card inside root in response to location
 * callbacks, and recolours it when the theme changes. The card starts hidden. Tapping it opens the
 * location settings through SettingsNavigator.
 */
package es.zaltaren.maps.internal

import android.view.View

import androidx.cardview.widget.CardView

import es.zaltaren.maps.library.R
import es.zaltaren.maps.library.ui.infrastructure.LocationServiceState

class LocationServicesAlertPresenter(private val root: View) : LocationServiceState.Listener,
    ThemeManager.ThemeListener {
    init {
        root.findViewById<CardView>(R.id.locationServicesAlert).visibility = View.GONE
        root.findViewById<CardView>(R.id.locationServicesAlert).setOnClickListener(::onAlertClicked)
        ThemeManager.register(this)
    }

    private fun onAlertClicked(view: View) {
        openLocationSettings()
    }

    override fun prepareTheme(appTheme: AppTheme) {
        // The card is recoloured only when the theme supplies a background.
        appTheme.background?.run {
            root.findViewById<CardView>(R.id.locationServicesAlert).setCardBackgroundColor(this.getColor())
        }
    }

    override fun onLocationServicesStateChanged(enabled: Boolean) {
        when {
            enabled -> root.findViewById<CardView>(R.id.locationServicesAlert).visibility = View.GONE
            // When the state becomes disabled, the card is shown only if
            // LocationStatus.isLocationEnabled() returns true; otherwise its visibility is left
            // unchanged.
            LocationStatus.isLocationEnabled() -> root.findViewById<CardView>(R.id.locationServicesAlert).visibility =
                View.VISIBLE
        }
    }

    override fun onLocationServicesEnabledChanged(enabled: Boolean) {
        when {
            // Only a false value acts, by hiding the card; true leaves the visibility as it is.
            !enabled -> root.findViewById<CardView>(R.id.locationServicesAlert).visibility = View.GONE
        }
    }

    fun openLocationSettings() {
        SettingsNavigator.openLocationSettings(root.context)
    }

}
