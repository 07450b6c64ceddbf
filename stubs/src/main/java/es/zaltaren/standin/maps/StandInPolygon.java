/*
 * Stand-in for the part of Google Play services that renders maps on a device: a polygon as the
 * renderer keeps it (behind com.google.android.gms.maps.model.Polygon). Nothing is drawn.
 */
package es.zaltaren.standin.maps;

import com.google.android.gms.internal.maps.zzam;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A polygon on a {@link StandInMap}, from its PolygonOptions. */
public final class StandInPolygon extends StandInMapObject {

    /**
     * Points, stroke and fill are fixed at construction: handle answers only the members below, so
     * Polygon calls such as setPoints, setFillColor or getStrokeColor throw
     * UnsupportedOperationException here instead of working as on a device.
     */
    private final List<LatLng> points;
    private final float strokeWidth;
    private final int strokeColor;
    private final int fillColor;

    StandInPolygon(StandInMap map, String id, PolygonOptions options) {
        super(map, id, zzam.class, options.isVisible(), options.getZIndex());
        points = Collections.unmodifiableList(new ArrayList<>(options.getPoints()));
        strokeWidth = options.getStrokeWidth();
        strokeColor = options.getStrokeColor();
        fillColor = options.getFillColor();
    }

    // Member names of com.google.android.gms.internal.maps.zzam (play-services-maps 19.0.0).
    @Override
    Object handle(String name, Object[] args) {
        switch (name) {
            case "zzm": // getPoints
                return points;
            case "zze": // getZIndex
                return zIndex;
            case "zzA": // setZIndex
                zIndex = (Float) args[0];
                return null;
            case "zzE": // isVisible
                return visible;
            case "zzz": // setVisible
                visible = (Boolean) args[0];
                return null;
            case "zzo": // remove
                remove();
                return null;
            case "zzk": // getId
                return getId();
            case "zzi": // hashCode
                return getId().hashCode();
            case "zzB": // equals
                return same(args[0]);
            default:
                return StandInProxies.UNHANDLED;
        }
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }
}
