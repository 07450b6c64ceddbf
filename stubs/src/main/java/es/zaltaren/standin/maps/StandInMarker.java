/*
 * Stand-in for the part of Google Play services that renders maps on a device: a marker as the
 * renderer keeps it (behind com.google.android.gms.maps.model.Marker). Nothing is drawn.
 */
package es.zaltaren.standin.maps;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.maps.zzah;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/** A marker on a {@link StandInMap}, from its MarkerOptions and the Marker calls made since. */
public final class StandInMarker extends StandInMapObject {

    private volatile LatLng position;
    private volatile String title;
    private volatile String snippet;
    private volatile StandInIcon icon;
    private volatile float rotation;
    /**
     * Anchor, draggable, flat and alpha keep their MarkerOptions values: handle answers no member
     * for them, so Marker calls that set or read them throw UnsupportedOperationException here,
     * where on a device they take effect.
     */
    private final float anchorU;
    private final float anchorV;
    private final boolean draggable;
    private final boolean flat;
    private final float alpha;

    StandInMarker(StandInMap map, String id, MarkerOptions options) {
        super(map, id, zzah.class, options.isVisible(), options.getZIndex());
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        icon = StandInIcon.of(options.getIcon());
        rotation = options.getRotation();
        anchorU = options.getAnchorU();
        anchorV = options.getAnchorV();
        draggable = options.isDraggable();
        flat = options.isFlat();
        alpha = options.getAlpha();
    }

    // Member names of com.google.android.gms.internal.maps.zzah (play-services-maps 19.0.0).
    @Override
    Object handle(String name, Object[] args) {
        switch (name) {
            case "zzj": // getPosition
                return position;
            case "zzw": // setPosition
                position = (LatLng) args[0];
                return null;
            case "zzm": // getTitle
                return title;
            case "zzA": // setTitle
                title = (String) args[0];
                return null;
            case "zzl": // getSnippet
                return snippet;
            case "zzy": // setSnippet
                snippet = (String) args[0];
                return null;
            case "zzt": // setIcon
                icon = StandInIcon.of((IObjectWrapper) args[0]);
                return null;
            case "zze": // getRotation
                return rotation;
            case "zzx": // setRotation
                rotation = (Float) args[0];
                return null;
            case "zzf": // getZIndex
                return zIndex;
            case "zzC": // setZIndex
                zIndex = (Float) args[0];
                return null;
            case "zzI": // isVisible
                return visible;
            case "zzB": // setVisible
                visible = (Boolean) args[0];
                return null;
            case "zzD": // showInfoWindow
                map.showInfoWindow(this);
                return null;
            case "zzn": // hideInfoWindow
                map.hideInfoWindow(this);
                return null;
            case "zzH": // isInfoWindowShown
                return isInfoWindowShown();
            case "zzo": // remove
                remove();
                return null;
            case "zzk": // getId
                return getId();
            case "zzg": // hashCode
                return getId().hashCode();
            case "zzE": // equals
                return same(args[0]);
            default:
                return StandInProxies.UNHANDLED;
        }
    }

    /** A real Marker over this one, as the map's callbacks hand out. */
    public Marker asMarker() {
        return new Marker((zzah) delegate);
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public StandInIcon getIcon() {
        return icon;
    }

    public float getRotation() {
        return rotation;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public boolean isFlat() {
        return flat;
    }

    public float getAlpha() {
        return alpha;
    }

    public boolean isInfoWindowShown() {
        return map.getInfoWindowMarker() == this;
    }

    @Override
    public String toString() {
        return "StandInMarker{" + getId() + (isRemoved() ? ", removed" : "") + ", position=" + position + ", title=" + title + ", snippet=" + snippet + ", visible=" + visible + ", zIndex=" + zIndex + "}";
    }
}
