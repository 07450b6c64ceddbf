/*
 * Shows one floor's map tiles as a tile overlay on a GoogleMap. Only one overlay is kept:
 * showFloor removes the one it added before, builds a provider for the floor identifier and stores
 * the new overlay at z-index 5. The provider turns each tile coordinate into a PNG URL under that
 * floor's path.
 */
package es.zaltaren.maps.internal

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.android.gms.maps.model.UrlTileProvider
import java.net.MalformedURLException
import java.net.URL

class FloorTileOverlayManager {
    var tileOverlay: TileOverlay? = null

    fun showFloor(googleMap: GoogleMap, floorIdentifier: String) {
        if (tileOverlay != null) tileOverlay!!.remove()
        val provider =
                FloorTileProvider(floorIdentifier)
        tileOverlay = googleMap.addTileOverlay(
                TileOverlayOptions()
                        .zIndex(5f)
                        .tileProvider(provider))
    }

    internal class FloorTileProvider(
            private val floorIdentifier: String
    ) :
            UrlTileProvider(256, 256) {
        override fun getTileUrl(x: Int, y: Int, z: Int): URL? {
            try {
                // The path order is zoom, then x, then y; for example x=3, y=5, z=10 gives the
                // path floorIdentifier/10/3/5.png.
                return URL("https://dashboard.example/api/v1/tiles/" + floorIdentifier + '/' + z + '/' + x + '/' + y + ".png")
            } catch (e: MalformedURLException) {
                e.printStackTrace()
                throw AssertionError(e)
            }
        }
    }

    companion object
}
