/*
 * Shows scan items of type T in a vertical RecyclerView whose adapter each subclass supplies, and
 * writes a count summary above it. The adapter is created when the view is inflated and attached
 * once the view exists. New lists arrive through updateScans. Favourite keys are read and written
 * through a StringSetStore that must be handed in by subscribeFavouritesChanges first.
 */
package es.zaltaren.maps.library.domain.scansinfo.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import es.zaltaren.maps.internal.ScansView
import es.zaltaren.maps.internal.SortedAdapter
import es.zaltaren.maps.internal.StringSetStore
import es.zaltaren.maps.library.R

/**
 * General case of Scans Representation. (RecyclerView).
 */
abstract class ScansFragment<T> : Fragment(),
    ScansView<T> {

    /**
     * Set only by subscribeFavouritesChanges. Calling saveFavourite, removeFavourite or favourites
     * before that throws UninitializedPropertyAccessException.
     */
    lateinit var favouritesChangeListener: StringSetStore
    lateinit var adapter:SortedAdapter<T, *>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.zaltaren_fragment_scans, container, false)
        // Made here rather than in onViewCreated so the field is ready before the list is wired.
        // Each new view gets a fresh adapter.
        adapter = createAdapter()
        return v
    }

    abstract fun createAdapter(): SortedAdapter<T, *>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // The linear manager is also what findFirstVisiblePosition relies on to report a position.
        this.view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The list is gone, so its adapter stops rebinding rows; a new view gets a new adapter.
        adapter.stopRefresh()
    }

    override fun updateScans(scans: List<T>) {
        // Captured before the items change so the list can return to the same row. For example, if
        // row 12 was at the top, it scrolls back to 12 after the replace.
        val firstVisiblePosition = findFirstVisiblePosition()
        adapter.replaceItems(scans)
        // NO_POSITION, such as when no row is visible, skips the scroll.
        if (firstVisiblePosition != RecyclerView.NO_POSITION) view!!.findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(firstVisiblePosition);
    }

    override fun showScansSummary(filteredScans: Int, totalScans: Int, showFavourites: Boolean) {
        val tvTotalScans = view!!.findViewById<TextView>(R.id.totalScansTv)
        // Favourites mode takes precedence. Otherwise, 3 of 10 uses the filtered/total text and 10
        // of 10 uses the total-only text.
        if (showFavourites) {
            tvTotalScans.text = java.lang.String.format(
                getString(R.string.zaltaren_favourites_scans),
                filteredScans,
                totalScans
            )
        } else if (filteredScans != totalScans) {
            tvTotalScans.text = java.lang.String.format(
                getString(R.string.zaltaren_filtered_total_scans),
                filteredScans,
                totalScans
            )
        } else {
            tvTotalScans.text = java.lang.String.format(
                getString(R.string.zaltaren_total_scans),
                totalScans
            )
        }
    }

    fun saveFavourite(favourite: String) {
        favouritesChangeListener.add(favourite)
    }

    fun removeFavourite(favourite: String) {
        favouritesChangeListener.remove(favourite)
    }

    val favourites: Set<String> get() {
        return favouritesChangeListener.getAll()
    }

    override fun subscribeFavouritesChanges(favouritesChangeListener: StringSetStore) {
        this.favouritesChangeListener =  favouritesChangeListener
    }

    /**
     * Returns NO_POSITION when the layout manager is not a LinearLayoutManager.
     */
    fun findFirstVisiblePosition(): Int {
        val lm = view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager
        return if (lm is LinearLayoutManager) {
            lm.findFirstVisibleItemPosition()
        } else RecyclerView.NO_POSITION
    }
}
