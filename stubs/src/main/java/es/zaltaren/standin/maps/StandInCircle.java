/*
 * Stand-in for the part of Google Play services that renders maps on a device: a circle as the
 * renderer keeps it (behind com.google.android.gms.maps.model.Circle). Nothing is drawn.
 */
package es.zaltaren.standin.maps;

import com.google.android.gms.internal.maps.zzl;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

/** A circle on a {@link StandInMap}, from its CircleOptions. */
public final class StandInCircle extends StandInMapObject {

    private final LatLng center;
    private final double radius;
    private final float strokeWidth;
    private final int strokeColor;
    private final int fillColor;

    StandInCircle(StandInMap map, String id, CircleOptions options) {
        super(map, id, zzl.class, options.isVisible(), options.getZIndex());
        center = options.getCenter();
        radius = options.getRadius();
        strokeWidth = options.getStrokeWidth();
        strokeColor = options.getStrokeColor();
        fillColor = options.getFillColor();
    }

    // Member names of com.google.android.gms.internal.maps.zzl (play-services-maps 19.0.0).
    @Override
    Object handle(String name, Object[] args) {
        // Only visibility and z-index can change here, though the public Circle also lets an app
        // set its center, radius, stroke width and colours.
        switch (name) {
            case "zzk": // getCenter
                return center;
            case "zzd": // getRadius
                return radius;
            case "zzf": // getZIndex
                return zIndex;
            case "zzx": // setZIndex
                zIndex = (Float) args[0];
                return null;
            case "zzA": // isVisible
                return visible;
            case "zzw": // setVisible
                visible = (Boolean) args[0];
                return null;
            case "zzn": // remove
                remove();
                return null;
            case "zzl": // getId
                return getId();
            case "zzi": // hashCode
                return getId().hashCode();
            case "zzy": // equals
                return same(args[0]);
            default:
                return StandInProxies.UNHANDLED;
        }
    }

    public LatLng getCenter() {
        return center;
    }

    /** Radius in metres. */
    public double getRadius() {
        return radius;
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
