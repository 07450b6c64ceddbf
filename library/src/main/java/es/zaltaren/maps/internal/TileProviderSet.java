/*
 * Holds three tile providers and picks one by GoogleMap map type. createDefault builds the usual
 * set, and the setters can later replace the road or satellite provider.
 */
package es.zaltaren.maps.internal;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileProvider;

public class TileProviderSet {

    /**
     * A plain constructor leaves satelliteTiles on the street provider. Only createDefault
     * switches it to the satellite provider.
     */
    public TileProvider satelliteTiles = TileProviders.streetProvider();
    public TileProvider roadTiles = TileProviders.streetProvider();
    public TileProvider indoorTiles = TileProviders.osmProvider();


    /**
     * Overrides the road and satellite providers; indoorTiles keeps its initial provider.
     */
    public static TileProviderSet createDefault(){
        TileProviderSet defaultSet = new TileProviderSet();
        defaultSet.setRoadTiles(TileProviders.streetProvider());
        defaultSet.setSatelliteTiles(TileProviders.satelliteProvider());
        return defaultSet;
    }

    /**
     * Map types not listed fall back to roadTiles, the same result as MAP_TYPE_NONE.
     */
    public TileProvider getProvider(int type) {
        // Example after createDefault: MAP_TYPE_NORMAL gives the satellite provider, and
        // MAP_TYPE_SATELLITE gives the OSM provider held in indoorTiles.
        switch (type) {
            case GoogleMap.MAP_TYPE_NONE:
                return roadTiles;
            case GoogleMap.MAP_TYPE_NORMAL:
                return satelliteTiles;
            case GoogleMap.MAP_TYPE_SATELLITE:
                return indoorTiles;
        }
        return roadTiles;
    }

    public void setRoadTiles(TileProvider roadTiles) {
        this.roadTiles = roadTiles;
    }

    public void setSatelliteTiles(TileProvider satelliteTiles) {
        this.satelliteTiles = satelliteTiles;
    }
}
