/*
 * Specializes the scans list for BeaconScan items: it acts as the BeaconScanListener itself and
 * supplies a BleScansAdapter bound to it as the list's adapter.
 */
package es.zaltaren.maps.library.domain.scansinfo.common

import es.zaltaren.maps.internal.BeaconScanListener
import es.zaltaren.maps.internal.BleScansAdapter
import es.zaltaren.maps.internal.SortedAdapter
import es.zaltaren.sdk.internal.debug.sensor.BeaconScan

/**
 * Case of representation of BLE Scans.
 */
class BleScansFragment: ScansFragment<BeaconScan>(),
    BeaconScanListener {

    override fun createAdapter(): SortedAdapter<BeaconScan, *> = BleScansAdapter(this)
}
