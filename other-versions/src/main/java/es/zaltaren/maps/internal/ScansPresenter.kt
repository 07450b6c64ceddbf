/*
 * Forwards Wi-Fi and BLE scan results from ScansRepository to a ScansView, passing only the number
 * of scans in each batch. Results arrive between startListening and stopListening, which register
 * and unregister this presenter as a repository listener.
 */
package es.zaltaren.maps.internal

import es.zaltaren.maps.library.domain.scansinfo.ScansRepository
import es.zaltaren.sdk.internal.debug.sensor.BeaconScan
import es.zaltaren.sdk.internal.debug.sensor.WifiScan

class ScansPresenter(private val view: ScansView) : ScansRepository.Listener {
    fun startListening() {
        ScansRepository.Listener.register(this)
    }

    fun stopListening() {
        ScansRepository.Listener.unregister(this)
    }

    override fun onWifiScans(wifiScans: List<WifiScan>) {
        view.showScannedWifis(wifiScans.size)
    }

    override fun onBleScans(bleScans: List<BeaconScan>) {
        view.showScannedBles(bleScans.size)
    }

}
