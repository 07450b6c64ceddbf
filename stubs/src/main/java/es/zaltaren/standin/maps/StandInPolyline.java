/*
 * Stand-in for the part of Google Play services that renders maps on a device: a polyline as the
 * renderer keeps it (behind com.google.android.gms.maps.model.Polyline). Nothing is drawn.
 */
package es.zaltaren.standin.maps;

import com.google.android.gms.internal.maps.zzap;
import com.google.android.gms.maps.model.Cap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A polyline on a {@link StandInMap}, from its PolylineOptions. */
public final class StandInPolyline extends StandInMapObject {

    /**
     * Points, width, color, joints, caps and pattern are fixed at construction: handle answers
     * only the members below, so Polyline calls such as setPoints, setColor or getWidth throw
     * UnsupportedOperationException here instead of working as on a device.
     */
    private final List<LatLng> points;
    private final float width;
    private final int color;
    private final int jointType;
    private final Cap endCap;
    private final List<PatternItem> pattern;

    StandInPolyline(StandInMap map, String id, PolylineOptions options) {
        super(map, id, zzap.class, options.isVisible(), options.getZIndex());
        points = Collections.unmodifiableList(new ArrayList<>(options.getPoints()));
        width = options.getWidth();
        color = options.getColor();
        jointType = options.getJointType();
        endCap = options.getEndCap();
        pattern = options.getPattern();
    }

    // Member names of com.google.android.gms.internal.maps.zzap (play-services-maps 19.0.0).
    @Override
    Object handle(String name, Object[] args) {
        switch (name) {
            case "zzn": // getPoints
                return points;
            case "zze": // getZIndex
                return zIndex;
            case "zzC": // setZIndex
                zIndex = (Float) args[0];
                return null;
            case "zzG": // isVisible
                return visible;
            case "zzA": // setVisible
                visible = (Boolean) args[0];
                return null;
            case "zzp": // remove
                remove();
                return null;
            case "zzl": // getId
                return getId();
            case "zzh": // hashCode
                return getId().hashCode();
            case "zzD": // equals
                return same(args[0]);
            default:
                return StandInProxies.UNHANDLED;
        }
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public int getJointType() {
        return jointType;
    }

    public Cap getEndCap() {
        return endCap;
    }

    /** The stroke pattern, null for a solid line. */
    public List<PatternItem> getPattern() {
        return pattern;
    }
}
