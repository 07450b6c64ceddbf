/*
 * Stand-in for the part of Google Play services that renders maps on a device: a ground overlay
 * as the renderer keeps it (behind com.google.android.gms.maps.model.GroundOverlay), with its
 * place on the earth worked out from position, anchor and size in metres, or from bounds.
 * Nothing is drawn.
 */
package es.zaltaren.standin.maps;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.maps.zzv;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** A ground overlay on a {@link StandInMap}; bearing is kept but not applied to the bounds. */
public final class StandInGroundOverlay extends StandInMapObject {

    /** Earth radius in metres, as android-maps-utils' SphericalUtil uses. */
    static final double EARTH_RADIUS = 6371009;

    private volatile StandInIcon image;
    private final float anchorU;
    private final float anchorV;
    private final float bearing;
    private final float transparency;
    private volatile LatLng position;
    private volatile float width;
    private volatile float height;
    private volatile LatLngBounds bounds;

    StandInGroundOverlay(StandInMap map, String id, GroundOverlayOptions options) {
        super(map, id, zzv.class, options.isVisible(), options.getZIndex());
        image = StandInIcon.of(options.getImage());
        anchorU = options.getAnchorU();
        anchorV = options.getAnchorV();
        bearing = options.getBearing();
        transparency = options.getTransparency();
        if (options.getBounds() != null) {
            placeInBounds(options.getBounds());
        } else {
            position = options.getLocation();
            height = options.getHeight() < 0 ? heightFor(options.getWidth()) : options.getHeight();
            width = options.getWidth();
            bounds = boundsAround();
        }
    }

    // Member names of com.google.android.gms.internal.maps.zzv (play-services-maps 19.0.0).
    @Override
    Object handle(String name, Object[] args) {
        // The public GroundOverlay also has setBearing, setTransparency, setPositionFromBounds and
        // a two-argument setDimensions, but none of them is handled here.
        switch (name) {
            case "zzk": // getPosition
                return position;
            case "zzt": // setPosition
                position = (LatLng) args[0];
                bounds = boundsAround();
                return null;
            case "zzg": // getWidth
                return width;
            case "zze": // getHeight
                return height;
            case "zzq": // setDimensions(width)
                height = heightFor((Float) args[0]);
                width = (Float) args[0];
                bounds = boundsAround();
                return null;
            case "zzl": // getBounds
                return bounds;
            case "zzs": // setImage
                image = StandInIcon.of((IObjectWrapper) args[0]);
                return null;
            case "zzd": // getBearing
                return bearing;
            case "zzh": // getZIndex
                return zIndex;
            case "zzB": // isVisible
                return visible;
            case "zzx": // setVisible
                visible = (Boolean) args[0];
                return null;
            case "zzn": // remove
                remove();
                return null;
            case "zzm": // getId
                return getId();
            case "zzi": // hashCode
                return getId().hashCode();
            case "zzz": // equals
                return same(args[0]);
            default:
                return StandInProxies.UNHANDLED;
        }
    }

    /** Height in metres that keeps the image's proportions, or the current ones without an image. */
    private float heightFor(float newWidth) {
        float ratio = image == null ? 0f : image.aspectRatio();
        if (ratio == 0f && width != 0f && height != 0f) {
            ratio = height / width;
        }
        if (ratio == 0f) {
            ratio = 1f;
        }
        return newWidth * ratio;
    }

    /** The bounds of width x height metres with the anchor at the position. */
    private LatLngBounds boundsAround() {
        double heightDegrees = Math.toDegrees(height / EARTH_RADIUS);
        double widthDegrees = Math.toDegrees(width / (EARTH_RADIUS * Math.cos(Math.toRadians(position.latitude))));
        double north = position.latitude + anchorV * heightDegrees;
        double west = position.longitude - anchorU * widthDegrees;
        return new LatLngBounds(new LatLng(north - heightDegrees, west), new LatLng(north, west + widthDegrees));
    }

    /** Position (at the anchor) and size in metres of an overlay that fills the bounds. */
    private void placeInBounds(LatLngBounds newBounds) {
        double north = newBounds.northeast.latitude;
        double south = newBounds.southwest.latitude;
        double west = newBounds.southwest.longitude;
        double east = newBounds.northeast.longitude;
        if (east < west) {
            east += 360;
        }
        double middle = (north + south) / 2;
        bounds = newBounds;
        position = new LatLng(north - anchorV * (north - south), west + anchorU * (east - west));
        width = (float) (Math.toRadians(east - west) * EARTH_RADIUS * Math.cos(Math.toRadians(middle)));
        height = (float) (Math.toRadians(north - south) * EARTH_RADIUS);
    }

    public StandInIcon getImage() {
        return image;
    }

    public LatLng getPosition() {
        return position;
    }

    /** Width in metres. */
    public float getWidth() {
        return width;
    }

    /** Height in metres. */
    public float getHeight() {
        return height;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public float getBearing() {
        return bearing;
    }

    public float getTransparency() {
        return transparency;
    }

    @Override
    public String toString() {
        return "StandInGroundOverlay{" + getId() + (isRemoved() ? ", removed" : "") + ", bounds=" + bounds + ", visible=" + visible + ", zIndex=" + zIndex + "}";
    }
}
