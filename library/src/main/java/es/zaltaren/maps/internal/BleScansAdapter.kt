/*
 * Shows beacon scans as rows of a sorted RecyclerView list, strongest RSSI first, treating scans
 * with the same id as one entry. The adapter gives the SortedAdapter base a SortedList, an RSSI
 * comparator and an id check, and inflates one row layout per view holder. Each holder fills its
 * row from the bound scan, toggles the scan id in the owning fragment's favourites when the
 * favourite icon is tapped, and copies a formatted summary of the scan to the clipboard on long
 * press.
 */
package es.zaltaren.maps.internal

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.SortedList
import com.google.android.material.snackbar.Snackbar
import es.zaltaren.maps.library.R
import es.zaltaren.maps.library.domain.scansinfo.common.BleScansFragment
import es.zaltaren.sdk.internal.debug.sensor.BeaconScan
import java.util.Locale

class BleScansAdapter(private val bleScansFragment: BleScansFragment) :
    SortedAdapter<BeaconScan, BleScansAdapter.BleScanViewHolder>() {

    /**
     * Holds the row inflated most recently; the view holders read its context and resources for
     * the copy text and the favourite drawables.
     */
    private var view: View? = null

    /**
     * Sorts in descending RSSI order, so a scan at -50 comes before one at -80.
     */
    override fun createComparator() = Comparator(this::compareByRssi)

    override fun createItems(): SortedList<BeaconScan> {
        return SortedList(BeaconScan::class.java, createCallback())
    }

    override fun isSameItem(item1: BeaconScan, item2: BeaconScan): Boolean {
        return item1.id == item2.id
    }

    override fun getItemId(position: Int): Long = items[position].id.toLong()

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): BleScanViewHolder {
        view =
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.zaltaren_item_scan_ble, viewGroup, false)
        return BleScanViewHolder(view!!)
    }

    /**
     * Compares by rssi in descending order
     */
    private fun compareByRssi(bs1: BeaconScan, bs2: BeaconScan): Int =
        bs2.rssi.compareTo(bs1.rssi)

    inner class BleScanViewHolder(itemView: View) : SortedAdapter.BaseViewHolder<BeaconScan>(itemView) {

        var scan: BeaconScan? = null

        override fun bind(beaconScan: BeaconScan) {
            scan = beaconScan
            val seconds = (System.currentTimeMillis() - beaconScan.timestamp) / 1000
            // Under a minute the seconds are shown as they are, so 42 gives "42s ago". From 60 on
            // the text becomes "60+ s ago", so the % 60 never changes the value that is shown.
            itemView.findViewById<TextView>(R.id.tvBleTime).text = String.format(
                Locale.getDefault(),
                "%ss ago", if (seconds >= 60) "60+ " else seconds % 60
            )
            itemView.findViewById<TextView>(R.id.txtBleDistance).text = String.format(
                Locale.getDefault(),
                "%.1fm",
                beaconScan.distance
            )
            itemView.findViewById<TextView>(R.id.txtBleUuid).text = BeaconVendors.describeBeacon(beaconScan)
            // Major and minor are right-aligned in five characters and the id in nine, so a major
            // of 42 renders as "   42" and the rows line up in columns.
            itemView.findViewById<TextView>(R.id.txtBleMajor).text = String.format(
                Locale.getDefault(),
                "%5d",
                beaconScan.major
            )
            itemView.findViewById<TextView>(R.id.txtBleMinor).text = String.format(
                Locale.getDefault(),
                "%5d",
                beaconScan.minor
            )
            itemView.findViewById<TextView>(R.id.txtBleId).text = String.format(
                Locale.getDefault(),
                "%9d",
                beaconScan.id
            )
            itemView.findViewById<TextView>(R.id.txtBleTx).text = String.format(
                Locale.getDefault(),
                "%d",
                beaconScan.tx
            )
            itemView.findViewById<TextView>(R.id.tvBleRssi).text = String.format(
                Locale.getDefault(),
                "%d",
                beaconScan.rssi
            )
            updateFavouriteIcon(beaconScan)

            // Each bind replaces the previous listener, so a tap on a recycled row acts on the
            // scan bound last.
            itemView.findViewById<ImageView>(R.id.ivBleFavourite).setOnClickListener {
                onFavouriteClick(beaconScan, this@BleScansAdapter, this, it)
            }
        }

        private fun onFavouriteClick(
            beaconScan: BeaconScan,
            bleScansAdapter: BleScansAdapter,
            bleScanViewHolder: BleScanViewHolder,
            view: View
        ) {
            // Favourites are keyed by the id as a decimal string, the same key updateFavouriteIcon
            // looks up. A tap removes an id that is present or saves a new one, then redraws the
            // icon.
            val id = (beaconScan.id).toString()
            if ((bleScansAdapter.bleScansFragment).favourites.contains(id)) {
                (bleScansAdapter.bleScansFragment).removeFavourite(id)
            } else {
                (bleScansAdapter.bleScansFragment).saveFavourite(id)
            }
            bleScanViewHolder.updateFavouriteIcon(beaconScan)
        }

        // Fills the placeholder string with rssi, uuid, major, minor, id, distance and tx, in that
        // order. When no scan has been bound, nothing is copied, but the method still returns
        // true.
        override fun onLongClick(v: View): Boolean {
            (v.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).let { clipboardManager ->
                val placeholder = view!!.context.getString(R.string.zaltaren_beacon_scan_placeholder)
                scan?.let { beaconScan ->
                    val text = String.format(
                        Locale.getDefault(), placeholder,
                        beaconScan.rssi,
                        beaconScan.uuid,
                        beaconScan.major,
                        beaconScan.minor,
                        beaconScan.id,
                        beaconScan.distance,
                        beaconScan.tx
                    )
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("Beacon", text))
                    Snackbar.make(v, "Copied to clipboard", Snackbar.LENGTH_SHORT).show()
                }
            }
            return true
        }

        // Picks the selected drawable only when the scan id string is in the fragment's
        // favourites. It reads the same set that onFavouriteClick changes, so it runs again after
        // every toggle.
        fun updateFavouriteIcon(scan: BeaconScan) {
            val image = if (bleScansFragment.favourites.contains(scan.id.toString())) {
                R.drawable.zaltaren_favourite_selected
            } else {
                R.drawable.zaltaren_favourite_unselected
            }
            itemView.findViewById<ImageView>(R.id.ivBleFavourite)
                .setImageDrawable(view?.resources?.getDrawable(image))
        }
    }
}
