/*
 * Shows Wi-Fi scans in a sorted list with the strongest signal first, a favourite toggle on each
 * row and a long press that copies the scan to the clipboard. Item order comes from the
 * comparator, and items are treated as the same when their ids match. Favourite state lives in the
 * fragment's favourites set, keyed by the scan id as a string. The click handler changes that set
 * and then redraws the icon. The holder reads its context and resources from the row view that was
 * inflated most recently.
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
import es.zaltaren.maps.library.domain.scansinfo.common.WifiScansFragment
import es.zaltaren.sdk.internal.debug.sensor.WifiScan
import java.util.Locale

class WifiScanAdapter(private val wifiScansFragment: WifiScansFragment) : SortedAdapter<WifiScan, WifiScanAdapter.ScanViewHolder>() {
    private var view: View? = null

    /**
     * Compares o2 to o1, so higher levels come first. For example, -40 sorts before -70.
     */
    override fun createComparator(): Comparator<WifiScan> = Comparator<WifiScan> { o1, o2 ->
            o2.level.compareTo(o1.level)
        }

    override fun createItems(): SortedList<WifiScan> = SortedList(WifiScan::class.java, createCallback())

    /**
     * The item id is the scan id, which matches isSameItem because it also compares ids.
     */
    override fun getItemId(position: Int): Long {
        return items[position].id
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ScanViewHolder {
        // Each inflation overwrites view. Later it is used only for its context and resources, so
        // any inflated row serves.
        view = LayoutInflater.from(viewGroup.context).inflate(R.layout.zaltaren_item_scan_wifi, viewGroup, false)
        return ScanViewHolder(view as View)
    }

    override fun isSameItem(item1: WifiScan, item2: WifiScan): Boolean {
        return item1.id == item2.id
    }

    inner class ScanViewHolder(itemView: View) : SortedAdapter.BaseViewHolder<WifiScan>(itemView) {

        var scan: WifiScan? = null
        override fun bind(wifiScan: WifiScan) {
            this.scan = wifiScan
            itemView.findViewById<TextView>(R.id.txtWifiSSid).text = wifiScan.ssid
            // Seconds since the scan, shown as "60+" once a minute has passed
            val seconds = (System.currentTimeMillis() - wifiScan.timestamp) / 1000
            // A scan that is 42 s old shows "42s ago". At 75 s the "60+ " branch shows "60+ s
            // ago".
            val text = String.format(
                Locale.getDefault(),
                "%ss ago",
                if (seconds >= 60) "60+ " else seconds % 60
            )
            itemView.findViewById<TextView>(R.id.txtWifiTime).text = text
            itemView.findViewById<TextView>(R.id.txtWifiMac).text =
                String.format(Locale.getDefault(), "%s", wifiScan.bssid)
            itemView.findViewById<TextView>(R.id.txtWifiRssi).text =
                String.format(Locale.getDefault(), "%d", wifiScan.level)
            itemView.findViewById<TextView>(R.id.txtWifiId).text =
                String.format(Locale.getDefault(), "%d", wifiScan.id)
            updateFavouriteIcon(wifiScan)

            // The listener captures the scan from this bind, so binding the holder again replaces
            // it with a listener for the new item.
            itemView.findViewById<ImageView>(R.id.ivWifiFavourite).setOnClickListener {
                val id = wifiScan.id.toString()
                // Ids are stored as decimal strings, the same form that updateFavouriteIcon
                // checks.
                if (wifiScansFragment.favourites.contains(id)) {
                    wifiScansFragment.removeFavourite(id)
                } else {
                    wifiScansFragment.saveFavourite(id)
                }
                updateFavouriteIcon(wifiScan)
            }
        }

        // Copies the details of the bound scan to the clipboard
        override fun onLongClick(v: View): Boolean {
            val clipboard = v.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // A holder exists only after onCreateViewHolder has run, so view is already set by the
            // time a row can be long-pressed.
            val context = this@WifiScanAdapter.view!!.context
            val template = context.getString(R.string.zaltaren_wifi_scan_placeholder)
            // If nothing has been bound yet, scan is null and nothing is copied, but the method
            // still returns true.
            scan?.apply {
                // The argument order (level, BSSID, id, SSID) must match the placeholders in
                // zaltaren_wifi_scan_placeholder.
                val text = String.format(
                    Locale.getDefault(),
                    template,
                    level,
                    bssid,
                    id,
                    ssid
                )
                val clip = ClipData.newPlainText("Beacon", text)
                clipboard.setPrimaryClip(clip)
                Snackbar.make(v, "Copied to clipboard", Snackbar.LENGTH_SHORT).show()
            }
            return true
        }

        /**
         * Chooses the selected or unselected drawable from the fragment's current favourites. Call
         * it after every change to them so the icon stays in step.
         */
        fun updateFavouriteIcon(scan: WifiScan) {
            val res = if (wifiScansFragment.favourites.contains(scan.id.toString())) R.drawable.zaltaren_favourite_selected else R.drawable.zaltaren_favourite_unselected
            itemView.findViewById<ImageView>(R.id.ivWifiFavourite).apply {
                setImageDrawable(this@WifiScanAdapter.view?.resources?.getDrawable(res))
            }
        }
    }
}
