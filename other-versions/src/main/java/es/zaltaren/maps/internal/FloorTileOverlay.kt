/*
 * Shows one floor's map tiles as a Google Maps tile overlay and keeps at most one such overlay.
 * showFloor removes the old overlay and adds a new one backed by FloorTileProvider. For each tile,
 * that provider asks BuildingRepository where the tile is. It either reads the bytes from a local
 * file or hands off to a UrlTileProvider that returns the single URL the repository resolved.
 */
package es.zaltaren.maps.internal

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Tile
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.android.gms.maps.model.TileProvider
import com.google.android.gms.maps.model.UrlTileProvider

import java.io.File
import java.net.MalformedURLException
import java.net.URL

class FloorTileOverlay {
    /**
     * Null until the first showFloor; it holds the overlay to remove on the next call.
     */
    private var tileOverlay: TileOverlay? = null

    fun showFloor(googleMap: GoogleMap, floor: Int, floorIdentifier: String, buildingRepository: BuildingRepository) {
        // Remove the previous overlay before adding the new one
        tileOverlay?.remove()

        val floorTileProvider = FloorTileProvider(floor, floorIdentifier, 256, 256, buildingRepository)
        // zIndex 5 draws this overlay above overlays with a lower z-index.
        tileOverlay = googleMap.addTileOverlay(TileOverlayOptions().zIndex(5f).tileProvider(floorTileProvider))
    }

    private class FloorTileProvider(private val floor: Int,
                                    private val floorIdentifier: String,
                                    private val tileWidth: Int,
                                    private val tileHeight: Int,
                                    private val buildingRepository: BuildingRepository) : TileProvider {

        /**
         * The map calls this for each tile coordinate; the floor number reaches the repository as
         * a string.
         */
        override fun getTile(x: Int, y: Int, zoom: Int): Tile? =
            buildingRepository.fetchTile(floor.toString(), floorIdentifier, x, y, zoom).let {
                if (it.isLocalPath) {
                    try {
                        File(it.localPath).readBytes().let { bytes ->
                            Tile(tileWidth, tileHeight, bytes)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Any failure reading the file yields NO_TILE, which tells the map there
                        // is no tile at this position.
                        TileProvider.NO_TILE
                    }
                } else {
                    // A new URL-backed provider is built for each tile, with its size fixed at 256
                    // by 256, and fetches the resolved URL synchronously.
                    ZaltarenUrlTileProvider(256, 256, it.url).getTile(x, y, zoom)
                }
            }
    }

    private class ZaltarenUrlTileProvider(tileWidth: Int, tileHeight: Int, private val tileUrl: String) :
        UrlTileProvider(tileWidth, tileHeight) {

        /**
         * x, y and zoom are ignored, since the repository already resolved the URL for this tile.
         */
        override fun getTileUrl(x: Int, y: Int, zoom: Int): URL {
            return try {
                URL(tileUrl)
            } catch (e: MalformedURLException) {
                e.printStackTrace()
                // A malformed URL is rethrown as an AssertionError rather than turned into a
                // missing tile.
                throw AssertionError(e)
            }
        }
    }
}
