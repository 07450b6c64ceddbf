/*
 * Builds map tile providers of 256 by 256 pixels from three static URL templates. Each provider
 * keeps the template it was built with, so reassigning the static fields affects only providers
 * made afterwards.
 */
package es.zaltaren.maps.internal;

import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;

public class TileProviders {
    public static String streetUrl = "http://server.arcgisonline.com/ArcGIS/rest/services/World_Street_Map/MapServer/tile/{z}/{y}/{x}";
    public static String satelliteUrl = "http://server.arcgisonline.com/ArcGIS/rest/services/World_Imagery/MapServer/tile/{z}/{y}/{x}";
    public static String osmUrl = "http://a.tile.openstreetmap.org/{z}/{x}/{y}.png";

    public static int tileWidth = 256;
    public static int tileHeight = 256;

    public static UrlTileProvider streetProvider() {
        return new UrlTemplateTileProvider(tileWidth, tileHeight, streetUrl);
    }

    public static UrlTileProvider satelliteProvider() {
        return new UrlTemplateTileProvider(tileWidth, tileHeight, satelliteUrl);
    }

    public static UrlTileProvider osmProvider() {
        return new UrlTemplateTileProvider(tileWidth, tileHeight, osmUrl);
    }

    /**
     * The TileProvider that allows to build a custom URL for the map tile image.
     */
    public static class UrlTemplateTileProvider extends UrlTileProvider {

        public String template;

        /**
         * @param width    the tile width.
         * @param height   the tile height.
         * @param template the template url to be used to create the url.
         */
        public UrlTemplateTileProvider(int width, int height, String template) {
            super(width, height);
            this.template = template;
        }

        @Override
        public URL getTileUrl(int x, int y, int zoom) {
            try {
                // Placeholders are replaced by name, so their order in the template does not
                // matter: with x 3, y 5 and zoom 4, "{z}/{y}/{x}" gives "4/5/3" and "{z}/{x}/{y}"
                // gives "4/3/5".
                URL url = new URL(template.replace("{z}", String.valueOf(zoom)).replace("{x}", String.valueOf(x)).replace("{y}", String.valueOf(y)));
                return url;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // A template that does not form a valid URL yields null, which the map treats as
                // no tile for that position.
                return null;
            }
        }
    }
}
