/*
 * Renders POI markers for a map cluster manager, giving each marker a category icon fetched
 * through the SDK and cached in memory. A marker first gets a bundled unselected icon. After
 * rendering, applyPoiIcon sets its z-index and looks up a cached icon; on a miss it fetches the
 * category icon, scales it, optionally captions it with the POI name, caches it and sets it on the
 * main thread, falling back to a bundled icon on failure. The two LRU caches live in the companion
 * object, so all renderer instances share them. zoom is a public field read by
 * shouldRenderAsCluster and stays 0 until set.
 */
package es.zaltaren.maps.internal

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import es.zaltaren.maps.library.R
import es.zaltaren.sdk.ZaltarenSdk
import es.zaltaren.sdk.error.Error
import es.zaltaren.wayfinding.LibrarySettings

/**
 * Draws POI markers and clusters; items with isSelected get the selected-state icon and are drawn
 * above other markers.
 */
class PoiClusterRenderer(
    val context: Context?,
    val librarySettings: LibrarySettings,
    map: GoogleMap,
    clusterManager: ClusterManager<MarkerClusterItem>
) : DefaultClusterRenderer<MarkerClusterItem>(context, map, clusterManager) {
    /**
     * Target size passed to BitmapUtils.scaleBitmap for both the bundled and the fetched icons.
     */
    private val defaultIconSize = 100
    var zoom = 0f

    private val clusterMaxZoom = 19.5
    private val unselectedIcon: BitmapDescriptor
    private val selectedIcon: BitmapDescriptor

    /**
     * Both fallback icons are decoded and scaled once, when the renderer is created, and reused
     * for every marker.
     */
    init {
        unselectedIcon = loadIcon(R.drawable.zaltaren_marker_poi_default_unselected)
        selectedIcon = loadIcon(R.drawable.zaltaren_marker_poi_default_selected)
    }

    override fun onBeforeClusterItemRendered(item: MarkerClusterItem, markerOptions: MarkerOptions) {
        // Default icon until the POI icon is applied in onClusterItemRendered().
        markerOptions.icon(unselectedIcon)
        super.onBeforeClusterItemRendered(item, markerOptions)
    }

    override fun onClusterItemRendered(clusterItem: MarkerClusterItem, marker: Marker) {
        super.onClusterItemRendered(clusterItem, marker)
        applyPoiIcon(clusterItem, marker)
    }

    fun refreshMarker(clusterItem: MarkerClusterItem) {
        // Re-applies the POI icon to the marker already rendered for this item, if any.
        val marker = getMarker(clusterItem)
        // When no marker is currently rendered for the item, nothing is done.
        if (marker != null) {
            applyPoiIcon(clusterItem, marker)
        }
    }

    override fun shouldRenderAsCluster(cluster: Cluster<MarkerClusterItem>): Boolean {
        // Groups are drawn as clusters only when clustering is enabled, the zoom is below 19.5 and
        // the group has more than one item; at zoom 19.6, or at zoom 18 with one item, each item
        // is drawn on its own.
        return librarySettings.isEnablePoiClustering && (zoom < clusterMaxZoom && cluster.size > 1)
    }

    private fun loadIcon(resource: Int): BitmapDescriptor {
        return BitmapFactory.decodeResource(context?.resources, resource)
            .run { BitmapUtils.scaleBitmap(this, defaultIconSize) }
            .run { BitmapDescriptorFactory.fromBitmap(this) }
    }

    /**
     * Selected items (isSelected) use z-index 21 over 20 and a separate cache, because the fetch
     * asks for the selected or unselected variant of the same category.
     */
    private fun applyPoiIcon(clusterItem: MarkerClusterItem, marker: Marker) {
        val cache: LruCache<String, CachedIcon>
        if (clusterItem.isSelected) {
            marker.setZIndex(21f)
            cache = selectedIconCache
        } else {
            marker.setZIndex(20f)
            cache = defaultIconCache
        }
        val category = clusterItem.markerData.poi.category
        val descriptor = getCachedIcon(clusterItem, cache)
        if (descriptor != null) {
            setMarkerIcon(marker, descriptor)
        } else {
            // The icon is not cached yet, retrieve it from the category and cache it.
            ZaltarenSdk.communicationManager().fetchPoiCategoryIcon(category,
                    clusterItem.isSelected,
                    object : AuthErrorHandler<Bitmap?>() {
                        override fun onSuccess(bitmap: Bitmap?) {
                            // Scaling, captioning, caching and setIcon all run in a Runnable
                            // posted to MainThreadExecutor, since Marker methods must be called on
                            // the main thread.
                            MainThreadExecutor.getInstance().post(Runnable {
                                var scaledBitmap = BitmapUtils.scaleBitmap(bitmap, defaultIconSize)
                                if (librarySettings.isShowPoiNames()) {
                                    scaledBitmap = BitmapUtils.addCaptionToBitmap(context, scaledBitmap, clusterItem.getTitle(), false)
                                }
                                setMarkerIcon(marker, cacheIcon(cache, scaledBitmap, clusterItem))
                            })
                        }

                        override fun onFailure(error: Error?) {
                            // On failure nothing is cached, so the next render of this category
                            // fetches again.
                            super.onFailure(error)
                            MainThreadExecutor.getInstance().post(Runnable {
                                if (clusterItem.isSelected) {
                                    setMarkerIcon(marker, selectedIcon)
                                } else {
                                    setMarkerIcon(marker, unselectedIcon)
                                }
                            })
                        }
                    })
        }
    }

    private fun setMarkerIcon(marker: Marker, descriptor: BitmapDescriptor) {
        try {
            marker.setIcon(descriptor)
        } catch (e: IllegalArgumentException) {
            // A failure to set the icon is only reported, not propagated.
            e.printStackTrace()
        }
    }

    /**
     * The key is name plus category code when names are shown, because the caption makes each
     * POI's bitmap different; otherwise one entry serves every POI of a category. For example,
     * name Cafe with code FOOD gives the key CafeFOOD.
     */
    private fun cacheIcon(cache: LruCache<String, CachedIcon>, bitmap: Bitmap, clusterItem: MarkerClusterItem): BitmapDescriptor {
        val poi = clusterItem.markerData.poi
        val icon = CachedIcon(bitmap)
        if (librarySettings.isShowPoiNames()) {
            cache.put(poi.name + poi.category.code, icon)
        } else {
            cache.put(poi.category.code, icon)
        }
        return icon.descriptor
    }

    /**
     * Builds keys exactly as cacheIcon does; if the two rules differ, lookups always miss.
     */
    private fun getCachedIcon(clusterItem: MarkerClusterItem, cache: LruCache<String, CachedIcon>): BitmapDescriptor? {
        val poi = clusterItem.markerData.poi
        val icon: CachedIcon?
        if (librarySettings.isShowPoiNames()) {
            icon = cache.get(poi.name + poi.category.code)
        } else {
            icon = cache.get(poi.category.code)
        }
        return icon?.descriptor
    }

    /**
     * Keeps the map descriptor together with the bitmap's byte size, taken at creation, for the
     * cache's size accounting.
     */
    internal class CachedIcon(bitmap: Bitmap) {
        val descriptor: BitmapDescriptor =
                BitmapDescriptorFactory.fromBitmap(bitmap)

        val byteCount: Int =
                bitmap.getByteCount()
    }

    internal class IconCache(size: Int) : LruCache<String, CachedIcon>(size) {
        // Entry size in Kb.
        override fun sizeOf(key: String?, value: CachedIcon): Int {
            // Weighs entries in kilobytes to match the capacity unit; a 40,000-byte bitmap counts
            // as 39, and one under 1024 bytes counts as 0.
            return value.byteCount / 1024
        }
    }

    companion object {
        private val TAG = PoiClusterRenderer::class.simpleName

        // Use a fraction of the max available memory for the icon cache.
        private val maxMemory: Int = (Runtime.getRuntime().maxMemory() / 1024).toInt() // in Kb
        /**
         * For example, a 256 MB heap gives 262,144 KB, so each cache holds up to 16,384 KB and the
         * two together up to an eighth of the heap.
         */
        private val iconCacheSize: Int = maxMemory / 16 // 1/16th of the available memory

        private val defaultIconCache: LruCache<String, CachedIcon> =
                IconCache(iconCacheSize)

        private val selectedIconCache: LruCache<String, CachedIcon> =
                IconCache(iconCacheSize)
    }
}
