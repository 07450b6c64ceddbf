/*
 * Extends the map-utils ClusterManager so POI items are clustered through PoiClusterRenderer and
 * PinnedClusterAlgorithm, while a separate marker collection holds markers added outside
 * clustering. On camera idle, the current zoom goes into the renderer first. Then the base
 * handling runs, then the extra listeners in the order they were added.
 */
package es.zaltaren.maps.internal

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.ClusterRenderer
import com.google.maps.android.collections.MarkerManager
import es.zaltaren.wayfinding.LibrarySettings

/**
 * Handles clusters & free markers.
 */
class LibraryClusterManager(
    private val context: Context,
    private val librarySettings: LibrarySettings,
    private val googleMap: GoogleMap
) : ClusterManager<MarkerClusterItem>(context, googleMap) {

    private val infoWindowClickListeners = mutableListOf<GoogleMap.OnInfoWindowClickListener>()
    private val cameraIdleListeners = mutableListOf<GoogleMap.OnCameraIdleListener>()

    private var renderer: PoiClusterRenderer? = null

    /**
     * Markers added here come from the shared MarkerManager but are not cluster items, so they are
     * never grouped into clusters.
     */
    private val freeMarkers = markerManager.Collection()

    init {
        setRenderer(PoiClusterRenderer(context, librarySettings, googleMap, this))
        algorithm = PinnedClusterAlgorithm()
    }

    fun getFreeMarkers(): MarkerManager.Collection {
        return freeMarkers
    }

    override fun getRenderer() = super.getRenderer() as PoiClusterRenderer

    fun addCameraIdleListener(listener: GoogleMap.OnCameraIdleListener) = cameraIdleListeners.add(listener)

    override fun onCameraIdle() {
        // The zoom is set before super.onCameraIdle, so any rendering done there already sees the
        // new zoom.
        getRenderer().zoom = googleMap.cameraPosition.zoom
        super.onCameraIdle()
        cameraIdleListeners.forEach { listener -> listener.onCameraIdle() }
    }

    override fun onInfoWindowClick(marker: Marker) {
        super.onInfoWindowClick(marker)
        infoWindowClickListeners.forEach { listener ->
            listener.onInfoWindowClick(marker)
        }
    }

    override fun setRenderer(renderer: ClusterRenderer<MarkerClusterItem>?) {
        super.setRenderer(renderer)
        // A renderer that is not a PoiClusterRenderer makes this cast throw ClassCastException,
        // after super has already taken it.
        this.renderer = renderer as PoiClusterRenderer
    }

    override fun updateItem(item: MarkerClusterItem?): Boolean {
        val result = super.updateItem(item)
        // After the base update, the renderer refreshes the marker for that item. A null item is
        // only passed to super.
        item?.let { marker -> renderer?.refreshMarker(marker) }
        return result
    }

    fun addMarker(markerOptions: MarkerOptions): Marker {
        return freeMarkers.addMarker(markerOptions)
    }
}
