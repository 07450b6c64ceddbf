/*
 * Forwards scan counts from ScansRepository to a PositioningView. startScanning registers this
 * presenter as a listener and stopScanning removes it. Between those calls, each beacon or Wi-Fi
 * batch reaches the view only as its size.
 */
package es.zaltaren.maps.internal

import es.zaltaren.maps.library.domain.scansinfo.ScansRepository
import es.zaltaren.sdk.internal.debug.sensor.BeaconScan
import es.zaltaren.sdk.internal.debug.sensor.WifiScan

/**
 * Presenter for scans information view.
 */
class ScansPresenter(val view: PositioningView) : ScansRepository.ScanListener {
    fun startScanning() {
        ScansRepository.addListener(this)
    }

    fun stopScanning() {
        ScansRepository.removeListener(this)
    }

    //region ScansRepository.ScanListener

    override fun onBeaconsScanned(bleScans: List<BeaconScan>) {
        view.showScannedBles(bleScans.size)
    }

    override fun onWifiScansScanned(wifiScans: List<WifiScan>) {
        view.showScannedWifis(wifiScans.size)
    }
    //endregion
}
