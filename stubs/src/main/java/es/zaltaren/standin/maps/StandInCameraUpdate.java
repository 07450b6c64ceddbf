/*
 * Stand-in for the part of Google Play services that renders maps on a device: what a
 * CameraUpdate made by CameraUpdateFactory holds, and how it turns the map's current camera into
 * the new one (Web Mercator, 256 density-independent pixels per tile at zoom 0).
 */
package es.zaltaren.standin.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** One camera change: a whole position, a new target, a target and zoom, or bounds to fit. */
final class StandInCameraUpdate {

    private final CameraPosition position;
    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;
    private final int width;
    private final int height;
    private final int padding;

    private StandInCameraUpdate(CameraPosition position, LatLng target, Float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    static StandInCameraUpdate newCameraPosition(CameraPosition position) {
        return new StandInCameraUpdate(position, null, null, null, 0, 0, 0);
    }

    static StandInCameraUpdate newLatLng(LatLng target) {
        return new StandInCameraUpdate(null, target, null, null, 0, 0, 0);
    }

    static StandInCameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new StandInCameraUpdate(null, target, zoom, null, 0, 0, 0);
    }

    static StandInCameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new StandInCameraUpdate(null, null, null, bounds, width, height, padding);
    }

    /** The camera after this update, from the current one; the map then clamps it. */
    CameraPosition apply(CameraPosition current, float density) {
        if (position != null) {
            return position;
        }
        if (bounds != null) {
            return fit(density);
        }
        CameraPosition.Builder builder = new CameraPosition.Builder(current).target(target);
        if (zoom != null) {
            builder.zoom(zoom);
        }
        return builder.build();
    }

    /** The camera (bearing 0, tilt 0) that shows the bounds in width x height pixels less padding. */
    private CameraPosition fit(float density) {
        int innerWidth = width - 2 * padding;
        int innerHeight = height - 2 * padding;
        if (innerWidth <= 0 || innerHeight <= 0) {
            throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int, int, int): View size is too small after padding is applied.");
        }
        double west = bounds.southwest.longitude;
        double east = bounds.northeast.longitude;
        if (east < west) {
            east += 360;
        }
        double xWest = WebMercator.x(west);
        double xEast = WebMercator.x(east);
        double yNorth = WebMercator.y(bounds.northeast.latitude);
        double ySouth = WebMercator.y(bounds.southwest.latitude);
        double worldAtZoom0 = WebMercator.TILE_SIZE * density;
        double zoomX = Math.log(innerWidth / ((xEast - xWest) * worldAtZoom0)) / Math.log(2);
        double zoomY = Math.log(innerHeight / ((ySouth - yNorth) * worldAtZoom0)) / Math.log(2);
        LatLng center = new LatLng(WebMercator.latitude((yNorth + ySouth) / 2), WebMercator.longitude((xWest + xEast) / 2));
        return new CameraPosition(center, (float) Math.min(zoomX, zoomY), 0f, 0f);
    }

    /** Web Mercator in world fractions: x and y run from 0 to 1, y from the north. */
    static final class WebMercator {

        static final double TILE_SIZE = 256;

        private WebMercator() {
        }

        static double x(double longitude) {
            return (longitude + 180) / 360;
        }

        static double y(double latitude) {
            double sin = Math.sin(Math.toRadians(latitude));
            return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        }

        static double longitude(double x) {
            return x * 360 - 180;
        }

        static double latitude(double y) {
            return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        }
    }
}
