/*
 * Builds scan filters for two fixed beacon UUIDs and turns a UUID into a vendor label for display
 * and search. Both functions use the same two UUID strings, so a new vendor needs adding in both
 * places.
 */
package es.zaltaren.maps.internal

import es.zaltaren.sdk.internal.debug.sensor.BeaconScan
import es.zaltaren.sdk.model.location.BeaconFilter

object BeaconVendors {
  /**
   * Default beacon filters for the supported beacon vendors.
   */
  fun createBeaconFilters(): List<BeaconFilter> {
    val acmeFilter = BeaconFilter.Builder()
      .uuid("73697475-6d73-6974-756d-736974756d15").build()
    val kontaktFilter = BeaconFilter.Builder()
      .uuid("f7826da6-4fa2-4e98-8024-bc5b71e0893e").build() // Kontakt Beacons
    return listOf(acmeFilter, kontaktFilter)
  }

  fun describeBeacon(beaconScan: BeaconScan): String {
    return describeUuid(beaconScan.uuid)
  }

  /**
   * The comparison is exact and case-sensitive, so an uppercase form of a known UUID, or any other
   * UUID, is returned unchanged.
   */
  fun describeUuid(uuid: String): String {
    var uuid: String? = uuid
    if ("73697475-6d73-6974-756d-736974756d15" == uuid) {
      uuid = "Acme"
    } else if ("f7826da6-4fa2-4e98-8024-bc5b71e0893e" == uuid) {
      uuid = "Kontakt"
    }
    return uuid.toString()
  }
}
