/*
 * Shows or hides a location-services card inside root as location state and observation change,
 * and colours it with the theme's primary colour. The card starts hidden. It appears only when
 * location is off and FeatureFlags.isEnabled() is true, and it hides when location turns on or
 * observing stops. Tapping the card opens the location settings through LocationPermissionHelper.
 */
package es.zaltaren.maps.internal

import android.view.View
import androidx.cardview.widget.CardView
import es.zaltaren.maps.library.R
import es.zaltaren.maps.library.ui.infrastructure.LocationServiceState

class LocationServicesAlert(val root: View) : LocationServiceState.Listener, ThemeManager.ThemeListener {

    init {
        root.findViewById<CardView>(R.id.locationServicesAlert).visibility = View.GONE
        root.findViewById<CardView>(R.id.locationServicesAlert).setOnClickListener { onAlertClick(this, it) }
        ThemeManager.prepareCurrentTheme(this)
    }

    override fun prepareTheme(theme: AppTheme) {
        // Without a primary colour in the theme, the card keeps the background from its layout.
        theme.colors?.primary?.let {
            root.findViewById<CardView>(R.id.locationServicesAlert).setCardBackgroundColor(it)
        }
    }

    override fun onLocationStateChanged(enabled: Boolean) {
        if (enabled) {
            root.findViewById<CardView>(R.id.locationServicesAlert).visibility = View.GONE
        } else {
            // With the flag off, a disabled location state leaves the card as it already was.
            if (FeatureFlags.isEnabled()) {
                root.findViewById<CardView>(R.id.locationServicesAlert).visibility = View.VISIBLE
            }
        }
    }

    override fun onObservingChanged(observing: Boolean) {
        if (!observing) {
            root.findViewById<CardView>(R.id.locationServicesAlert).visibility = View.GONE
        }
    }

    companion object {
        private fun onAlertClick(alert: LocationServicesAlert, view: View) {
            alert.openLocationSettings()
        }
    }

    fun openLocationSettings() {
        LocationPermissionHelper.openLocationSettings(root.context)
    }
}
