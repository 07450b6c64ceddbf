/*
 * Scan lists reach the presenter through scansListener, which ScansRepository calls once
 * registerListener has added it; unregisterListener removes that same object. Each arrival
 * replaces the stored raw list and, unless paused, reruns the matching filter. Every query,
 * favourites or layout change reruns the filter on the stored list at once. Each update sends the
 * filtered list and a shown-against-total summary to the view. Beacon and Wi-Fi data keep separate
 * filters and favourite sets but share the active and onlyFavourites flags. build is the usual way
 * in: it gathers the layout UUIDs once and passes them to the constructor.
 */
package es.zaltaren.maps.internal

import es.zaltaren.maps.library.domain.scansinfo.ScansRepository
import es.zaltaren.sdk.internal.debug.sensor.BeaconScan
import es.zaltaren.sdk.internal.debug.sensor.WifiScan
import es.zaltaren.sdk.internal.util.BuildingCustomFieldsUtils
import es.zaltaren.sdk.model.location.BeaconFilter
import kotlin.jvm.JvmStatic

/**
 * Holds the latest beacon and Wi-Fi scans from ScansRepository, filters them and pushes the result
 * to the view. buildingBeaconLayouts is the full UUID list offered by showBeaconLayouts.
 */
class ScansInfoPresenter(private val view: ScanListener, private val buildingBeaconLayouts: List<String>) {
    /**
     * Starts true, so scans that arrive before any pause call are pushed straight away.
     */
    private var active = true
    /**
     * One flag serves both lists, so toggling either one switches beacon and Wi-Fi filtering
     * between favourites-only and query-only.
     */
    private var onlyFavourites = false
    /**
     * The last unfiltered scans are kept so that query or favourite changes can be reapplied
     * without waiting for a new scan.
     */
    private var beaconScans: List<BeaconScan> = mutableListOf()
    /**
     * Starts empty, so a query or toggle before the first scan pushes an empty list and a 0 of 0
     * summary.
     */
    private var wifiScans: List<WifiScan> = mutableListOf()
    private val wifiFilter = WifiScanFilter()
    private val beaconFilter = BeaconScanFilter()
    /**
     * These are sets of identifiers, so adding one twice keeps a single entry and removing an
     * absent one does nothing.
     */
    private val beaconFavourites: MutableSet<String> = HashSet()
    private val wifiFavourites: MutableSet<String> = HashSet()

    /**
     * Changing favourites does not refresh the view; the new set shows on the next scan or filter
     * change.
     */
    fun addBeaconFavourite(favourite: String) {
        beaconFavourites.add(favourite)
    }

    fun removeBeaconFavourite(favourite: String) {
        beaconFavourites.remove(favourite)
    }

    /**
     * Returns the live set, not a copy. Changes made through it are seen by the filters that hold
     * this set.
     */
    fun getBeaconFavourites(): MutableSet<String> {
        return beaconFavourites
    }

    fun addWifiFavourite(favourite: String) {
        wifiFavourites.add(favourite)
    }

    fun removeWifiFavourite(favourite: String) {
        wifiFavourites.remove(favourite)
    }

    /**
     * Like getBeaconFavourites, this hands out the live set that the Wi-Fi filter holds after a
     * toggle.
     */
    fun getWifiFavourites(): MutableSet<String> {
        return wifiFavourites
    }

    /**
     * Kept in a field so that unregisterListener passes the very object that registerListener
     * added.
     */
    private val scansListener = object : ScansRepository.ScanListener {
        override fun onBeaconsScanned(bleScans: List<BeaconScan>) {
            beaconScans = bleScans
            // Scans are stored even while paused. Only the push to the view is skipped.
            if (active) {
                updateBeaconScans()
            }
        }

        override fun onWifiScansScanned(wifiScans: List<WifiScan>) {
            // The qualified this is needed because the parameter shadows the field of the same
            // name.
            this@ScansInfoPresenter.wifiScans = wifiScans
            if (active) {
                updateWifiScans()
            }
        }
    }

    fun registerListener() {
        ScansRepository.addListener(scansListener)
    }

    fun unregisterListener() {
        ScansRepository.removeListener(scansListener)
    }

    /**
     * Only scan arrivals are held back. Query and filter changes still update the view while
     * paused.
     */
    fun pause() {
        active = false
    }

    /**
     * Nothing is pushed on resume. The view refreshes on the next scan or filter change.
     */
    fun resume() {
        active = true
    }

    /**
     * Clears only the text queries. Favourites mode and excluded UUIDs stay as they are.
     */
    fun resetFilters() {
        beaconFilter.clearQuery()
        wifiFilter.clearQuery()
        // Both lists are refreshed, Wi-Fi first, even while paused.
        updateWifiScans()
        updateBeaconScans()
    }

    fun setBeaconQuery(query: String) {
        beaconFilter.query = query
        // Refilters the stored scans at once, so the view does not wait for the next scan.
        updateBeaconScans()
    }

    fun setWifiQuery(query: String) {
        wifiFilter.query = query
        updateWifiScans()
    }

    fun toggleBeaconFavourites() {
        // Only the beacon list is redrawn here, so the Wi-Fi list keeps showing its previous mode
        // until its own next update.
        onlyFavourites = !onlyFavourites
        beaconFilter.includedIds = this.beaconFavourites
        updateBeaconScans()
    }

    fun toggleWifiFavourites() {
        onlyFavourites = !onlyFavourites
        // The filter gets the same set instance, so later add or remove calls change the
        // favourites result.
        wifiFilter.favourites = this.wifiFavourites
        updateWifiScans()
    }

    fun setBeaconLayouts(layouts: Set<String>) {
        // The given set replaces the previous exclusions entirely; showBeaconLayouts reports this
        // same set back.
        beaconFilter.excludedUuids = layouts
        updateBeaconScans()
    }

    fun showBeaconLayouts() {
        // Sends every UUID known at construction together with the current exclusions, so the view
        // gets both the choices and what is switched off.
        view.onBeaconLayouts(
            buildingBeaconLayouts,
            beaconFilter.excludedUuids
        )
    }

    private fun updateBeaconScans() {
        // Both branches read beaconScans, which stays unfiltered, so switching mode never loses
        // scans.
        val filtered: List<BeaconScan> = if (onlyFavourites) {
            beaconFilter.filterIncluded(beaconScans)
        } else {
            beaconFilter.filter(beaconScans)
        }
        view.onBeaconScans(filtered)
        // Reports the shown count against the total, for example 3 of 10 when the filter keeps 3
        // scans.
        view.onBeaconSummaryChanged(filtered.size, beaconScans.size, onlyFavourites)
    }

    private fun updateWifiScans() {
        val filtered: List<WifiScan> =
            if (onlyFavourites) {
                wifiFilter.filterFavourites(wifiScans)
            } else {
                wifiFilter.filter(wifiScans)
            }
        view.onWifiScans(filtered)
        // Passing the flag tells the view which mode produced the count.
        view.onWifiSummaryChanged(filtered.size, wifiScans.size, onlyFavourites)
    }

    companion object {
        /**
         * Vendor filter UUIDs come first, then those from the active building's custom fields.
         * Without an active building only vendor UUIDs are returned. Duplicates are kept.
         */
        fun beaconLayouts(): List<String> {
            // When called from build, the result is fixed for that presenter's life, even if the
            // active building changes later.
            val beaconFilters = mutableListOf<BeaconFilter>()
            beaconFilters.addAll(BeaconVendors.createBeaconFilters())
            BuildingRepository.getInstance().activeBuilding?.let {
                beaconFilters.addAll(BuildingCustomFieldsUtils.getBeaconFiltersFromCustomFields(it.building))
            }
            val layoutList = mutableListOf<String>()
            for (filter: BeaconFilter in beaconFilters) {
                // Only each filter's UUID is kept; the rest of the filter is dropped.
                layoutList.add(filter.uuid)
            }
            return layoutList
        }

        @JvmStatic
        fun build(view: ScanListener): ScansInfoPresenter {
            return ScansInfoPresenter(view, beaconLayouts())
        }
    }
}
