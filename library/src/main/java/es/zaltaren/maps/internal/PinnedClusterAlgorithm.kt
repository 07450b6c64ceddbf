package es.zaltaren.maps.internal

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm
import java.util.Collections

/**
 * Holds at most one item with isSelected outside the distance clustering and always returns it as
 * a cluster of its own. Adding another such item replaces the previous one.
 */
class PinnedClusterAlgorithm : NonHierarchicalDistanceBasedAlgorithm<MarkerClusterItem>() {
    private var pinnedItem: MarkerClusterItem? = null

    /**
     * Adds an item to the algorithm.
     *
     * @param item the item to be added.
     * @return true if the add succeeded.
     */
    override fun addItem(item: MarkerClusterItem): Boolean {
        // We do not add selected items
        if (item.isSelected) {
            pinnedItem = item
            // False because the item never enters the base algorithm.
            return false
        }
        return super.addItem(item)
    }

    /**
     * Clears all the items from the algorithm
     */
    override fun clearItems() {
        super.clearItems()
        pinnedItem = null
    }

    /**
     * Removes an item.
     *
     * @param item the item to be removed.
     * @return true if the remove succeeded.
     */
    override fun removeItem(item: MarkerClusterItem): Boolean {
        // A pinned item is not held by the base algorithm, so its removal reports true even when
        // super returns false.
        val removed = super.removeItem(item)
        if (item == pinnedItem) {
            pinnedItem = null
            return true
        }
        return removed
    }

    override fun getClusters(zoom: Float): MutableSet<out Cluster<MarkerClusterItem>> {
        // The pinned cluster is added to the set that super returns, which is cast to a mutable
        // set.
        val clusters: MutableSet<Cluster<MarkerClusterItem>> =
            super.getClusters(zoom) as MutableSet<Cluster<MarkerClusterItem>>

        // Add the pinned cluster item if set.
        pinnedItem?.let {
            // Shown alone at every zoom, never merged with nearby items.
            clusters.add(SingleItemCluster(it))
        }

        return clusters
    }

    /**
     * Implementation of cluster that contains only one item.
     */
    private class SingleItemCluster(private val item: MarkerClusterItem) : Cluster<MarkerClusterItem> {
        override fun getPosition(): LatLng {
            return item.position
        }

        override fun getItems(): MutableCollection<MarkerClusterItem>? {
            return Collections.singleton(item)
        }

        override fun getSize(): Int = 1
    }
}
