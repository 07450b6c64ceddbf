/*
 * Filters Wi-Fi scans by a case-insensitive text query against BSSID, SSID or id. It can also
 * narrow the result to scans whose id string is in its own favourites set.
 */
package es.zaltaren.maps.internal

import es.zaltaren.sdk.internal.debug.sensor.WifiScan
import java.util.Locale

internal class WifiScanFilter : ListFilter<WifiScan>() {
    var favourites: MutableSet<String> = HashSet()

    /**
     * The id is compared as digits only, so a query such as "ab" never matches it. An empty query
     * matches every scan.
     */
    override fun matches(item: WifiScan, query: String): Boolean {
        return item.bssid.lowercase(Locale.getDefault()).contains(query.lowercase(Locale.getDefault()))
                || item.ssid.lowercase(Locale.getDefault()).contains(query.lowercase(Locale.getDefault()))
                || item.id.toString().contains(query.lowercase(Locale.getDefault()))
    }

    fun filterFavourites(elements: List<WifiScan>): List<WifiScan> {
        val list = super.filter(elements)
        val filteredListBuilder: MutableList<WifiScan> = ArrayList<WifiScan>()
        for (scan: WifiScan in list) {
            if (favourites.contains(scan.id.toString())) {
                filteredListBuilder.add(scan)
            }
        }
        return filteredListBuilder
    }
}
