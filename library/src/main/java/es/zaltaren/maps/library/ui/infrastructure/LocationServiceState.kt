/*
 * Tells a Listener whether location is usable, checking again on each provider change broadcast
 * and on each ON_RESUME of the attached lifecycle. start registers the receiver and the lifecycle
 * observer, reports that observing began, and checks the state at once. stop reports that
 * observing ended and unregisters. A non-null lifecycle field marks the registered state, and
 * unregister, which also runs on ON_DESTROY, clears it.
 */
package es.zaltaren.maps.library.ui.infrastructure

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import es.zaltaren.maps.internal.LocationPermissionHelper

class LocationServiceState(
    private val context: Context,
    private val listener: Listener
) : LifecycleObserver {

    public interface Listener {
        fun onLocationStateChanged(enabled: Boolean)
        fun onObservingChanged(observing: Boolean)
    }

    private var lifecycle: Lifecycle? = null
    private var stateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == LocationManager.PROVIDERS_CHANGED_ACTION) {
                checkState()
            }
        }
    }


    fun start(lifecycle: Lifecycle) {
        attachLifecycle(lifecycle)

        listener.onObservingChanged(true)

        checkState()
    }

    fun stop() {
        listener.onObservingChanged(false)

        unregister()
    }

    fun attachLifecycle(lifecycle: Lifecycle) {
        // Keeps the receiver from being registered twice. A later call with a different lifecycle
        // keeps the first one.
        if (isRegistered()) {
            return
        }
        this.lifecycle = lifecycle
        context.registerReceiver(
            stateReceiver,
            IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)
        )
        lifecycle.addObserver(this)
    }

    fun isRegistered(): Boolean = lifecycle != null

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun checkState() {
        val permissionHelper = LocationPermissionHelper()

        // When the permission helper says GPS is not required, location is reported as enabled
        // whatever the device settings are.
        val isEnabled =
            if (permissionHelper.isGpsRequired) permissionHelper.isGpsEnabled(context)
            else true

        listener.onLocationStateChanged(isEnabled)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun unregister() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // only runs while registered.
        if (isRegistered()) {
            context.unregisterReceiver(stateReceiver)
        }
        lifecycle?.removeObserver(this)
        lifecycle = null
    }

}
