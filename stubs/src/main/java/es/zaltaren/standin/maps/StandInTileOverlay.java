/*
 * Stand-in for the part of Google Play services that renders maps on a device: a tile overlay as
 * the renderer keeps it (behind com.google.android.gms.maps.model.TileOverlay). No tile is
 * fetched or drawn by itself; getTile asks the overlay's provider as the renderer would.
 */
package es.zaltaren.standin.maps;

import com.google.android.gms.internal.maps.zzau;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;

/** A tile overlay on a {@link StandInMap}, from its TileOverlayOptions. */
public final class StandInTileOverlay extends StandInMapObject {

    private final TileProvider tileProvider;
    /**
     * Transparency and fade-in are read once from the options and, being final, never change in
     * this stub, whereas the public TileOverlay lets setTransparency and setFadeIn change them
     * after the overlay is added.
     */
    private final float transparency;
    private final boolean fadeIn;

    StandInTileOverlay(StandInMap map, String id, TileOverlayOptions options) {
        super(map, id, zzau.class, options.isVisible(), options.getZIndex());
        tileProvider = options.getTileProvider();
        transparency = options.getTransparency();
        fadeIn = options.getFadeIn();
    }

    // Member names of com.google.android.gms.internal.maps.zzau (play-services-maps 19.0.0).
    @Override
    Object handle(String name, Object[] args) {
        switch (name) {
            case "zze": // getZIndex
                return zIndex;
            case "zzm": // setZIndex
                zIndex = (Float) args[0];
                return null;
            case "zzp": // isVisible
                return visible;
            case "zzl": // setVisible
                visible = (Boolean) args[0];
                return null;
            case "zzi": // remove
                remove();
                return null;
            case "zzg": // getId
                return getId();
            case "zzf": // hashCode
                return getId().hashCode();
            case "zzn": // equals
                return same(args[0]);
            default:
                return StandInProxies.UNHANDLED;
        }
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    /** The tile the renderer would ask the provider for (null or TileProvider.NO_TILE as it answers). */
    public Tile getTile(int x, int y, int zoom) {
        return tileProvider.getTile(x, y, zoom);
    }

    public float getTransparency() {
        return transparency;
    }

    public boolean getFadeIn() {
        return fadeIn;
    }
}
