/*
 * Spreads locally broadcast beacon and Wi-Fi scan lists to registered ScanListener instances. Both
 * receivers are registered when the first listener is added and unregistered when the last is
 * removed. init must run before the first addListener, or the lateinit broadcastManager throws.
 */
package es.zaltaren.maps.library.domain.scansinfo

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import es.zaltaren.sdk.internal.debug.sensor.BeaconScan
import es.zaltaren.sdk.internal.debug.sensor.WifiScan
import kotlin.jvm.JvmStatic

object ScansRepository {
  private lateinit var broadcastManager: LocalBroadcastManager
  private val listeners = mutableListOf<ScanListener>()

  @JvmStatic
  fun init(broadcastManager: LocalBroadcastManager) {
    this.broadcastManager = broadcastManager
  }

  /**
   * Reads the parcelable list under its extra key; an intent without that extra reaches no
   * listener.
   */
  private val beaconsReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      intent.getParcelableArrayListExtra<BeaconScan>("es.zaltaren.sdk.internal.debug.sensor.EXTRA_SCANNED_BEACONS")
        ?.let { beacons ->
          listeners.forEach { it.onBeaconsScanned(beacons) }
        }
    }
  }

  private val wifiReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      intent.getParcelableArrayListExtra<WifiScan>("es.zaltaren.sdk.internal.debug.sensor.EXTRA_SCANNED_APS")
        ?.let { wifiScans ->
          listeners.forEach { it.onWifiScansScanned(wifiScans) }
        }
    }
  }

  /**
   * A MutableList add always returns true, so the same listener can be added twice and then gets
   * each scan twice. Receivers register only when the size becomes 1: adding A registers, adding B
   * does not.
   */
  fun addListener(listener: ScanListener) {
    if(listeners.add(listener)){
      registerIfFirst()
    }
  }

  /**
   * Removes a single occurrence. Receivers are unregistered only when the list becomes empty, and
   * removing an unknown listener changes nothing.
   */
  fun removeListener(listener: ScanListener) {
    if(listeners.remove(listener)) {
      unregisterIfEmpty()
    }
  }

  private fun registerIfFirst() {
    if(listeners.size == 1){
      registerReceivers()
    }
  }

  private fun unregisterIfEmpty() {
    if(listeners.isEmpty()) {
      unregisterReceivers()
    }
  }

  private fun registerReceivers() {
    broadcastManager.registerReceiver(
      beaconsReceiver,
      IntentFilter("es.zaltaren.sdk.internal.debug.sensor.ACTION_SCANNED_BEACONS")
    )
    broadcastManager.registerReceiver(
      wifiReceiver,
      IntentFilter("es.zaltaren.sdk.internal.debug.sensor.ACTION_SCANNED_APS")
    )
  }

  private fun unregisterReceivers() {
    broadcastManager.unregisterReceiver(beaconsReceiver)
    broadcastManager.unregisterReceiver(wifiReceiver)
  }

  interface ScanListener {
    fun onBeaconsScanned(beaconScans: List<BeaconScan>)
    fun onWifiScansScanned(wifiScans: List<WifiScan>)
  }
}
