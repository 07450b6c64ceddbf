package es.zaltaren.maps.internal

import es.zaltaren.sdk.internal.debug.sensor.BeaconScan
import java.util.Locale

class BeaconScanFilter : ListFilter<BeaconScan>() {

  // Ids of the sensors to include in the filter.
  var includedIds: Set<String> = HashSet()

  // Uuids of the sensors to exclude from the filter.
  var excludedUuids: Set<String> = HashSet()

  override fun matches(item: BeaconScan, query: String): Boolean {
    // Id, major and minor are matched as text, so query "12" also matches major 312.
    val query = query.lowercase(Locale.getDefault())
    return (
      item.id.toString().contains(query) ||
        item.major.toString().contains(query) ||
        item.minor.toString().contains(query) ||
        item.uuid.lowercase(Locale.getDefault()).contains(query) ||
        BeaconVendors.describeBeacon(item)?.lowercase(Locale.getDefault())?.contains(query) == true
      )
  }

  /**
   * Filter the given list of beacons scans with the base filter and then filter out the sensors
   * whose uuid is in the @excludedUuids set.
   */
  override fun filter(elements: List<BeaconScan>): List<BeaconScan> {
    return super.filter(elements).filter {
      // UUIDs are lowercased before lookup, so excludedUuids must hold lowercase values to match.
      !excludedUuids.contains(it.uuid.lowercase(Locale.getDefault()))
    }
  }

  /**
   * Filter the given list of beacons scans to return only the included sensors in the
   * @includedIds set.
   */
  fun filterIncluded(elements: List<BeaconScan>): List<BeaconScan> {
    // Base query filter runs first; only then are scans kept whose id string is in includedIds.
    return super.filter(elements).filter {
      includedIds.contains(it.id.toString())
    }
  }
}
