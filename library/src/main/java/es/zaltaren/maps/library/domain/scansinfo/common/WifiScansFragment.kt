/*
 * Specializes the scans list for WifiScan items, acting as the WifiScanListener and supplying a
 * WifiScanAdapter bound to itself as the list's adapter.
 */
package es.zaltaren.maps.library.domain.scansinfo.common

import es.zaltaren.maps.internal.SortedAdapter
import es.zaltaren.maps.internal.WifiScanAdapter
import es.zaltaren.maps.internal.WifiScanListener
import es.zaltaren.sdk.internal.debug.sensor.WifiScan

/**
 * Case of representation of WIFI Scans.
 */
class WifiScansFragment: ScansFragment<WifiScan>(),
    WifiScanListener {
    override fun createAdapter(): SortedAdapter<WifiScan, *> = WifiScanAdapter(this)
}
