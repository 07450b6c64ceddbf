/*
 * Implements LocationUpdater by fetching the remote configuration for the local request through
 * the SDK's communication manager. The handler passes the config's location request to
 * onLocationChanged; a null config, a config without a request, or a failed fetch all end in
 * onUpdateError.
 */
package es.zaltaren.maps.internal

import es.zaltaren.sdk.ZaltarenSdk
import es.zaltaren.sdk.error.Error
import es.zaltaren.sdk.location.LocationRequest
import es.zaltaren.sdk.model.configuration.RemoteConfig
import es.zaltaren.sdk.utils.Handler

class RemoteLocationRequestRepository : LocationUpdater {
    override fun requestUpdates(
            localRequest: LocationRequest,
            callback: LocationUpdater.UpdateCallback
    ) {
        ZaltarenSdk.communicationManager().fetchRemoteConfig(localRequest, RemoteConfigHandler(callback))
    }

    private class RemoteConfigHandler(
            private val callback: LocationUpdater.UpdateCallback
    ) : Handler<RemoteConfig> {
        override fun onSuccess(remoteConfig: RemoteConfig?) {
            val locationRequest = remoteConfig?.getLocationRequest()
            if (locationRequest != null) {
                callback.onLocationChanged(locationRequest)
            } else {
                callback.onUpdateError()
            }
        }

        override fun onFailure(error: Error?) {
            callback.onUpdateError()
        }
    }
}
