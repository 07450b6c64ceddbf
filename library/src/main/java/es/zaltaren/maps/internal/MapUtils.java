/*
 * Static helpers that prepare a GoogleMap and convert geometry from the SDK into Maps types.
 * applyMapSettings turns off the map's own 3D buildings, indoor maps, compass and level picker,
 * turns on gestures, and then applies the library style. The conversion helpers build axis-aligned
 * LatLngBounds from four corner points.
 */
package es.zaltaren.maps.internal;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;

import es.zaltaren.maps.library.R;
import es.zaltaren.sdk.model.location.Bounds;
import es.zaltaren.sdk.model.location.Coordinate;

public class MapUtils {
    public static void applyMapSettings(Context context, GoogleMap googleMap) {
        //configure the map
        googleMap.setBuildingsEnabled(false);
        googleMap.setIndoorEnabled(false);

        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setCompassEnabled(false);
        uiSettings.setIndoorLevelPickerEnabled(false);
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setTiltGesturesEnabled(true);
        uiSettings.setScrollGesturesEnabled(true);
        // setAllGesturesEnabled(true) already covers the zoom, tilt, scroll and rotate gestures
        // that are set one by one.
        uiSettings.setAllGesturesEnabled(true);
        uiSettings.setRotateGesturesEnabled(true);

        //Style Map
        applyMapStyle(context, googleMap);
    }

    public static void applyMapStyle(Context context, GoogleMap googleMap) {
        try {
            // loadRawResourceStyle throws Resources.NotFoundException when the raw resource cannot
            // be found; it is caught below.
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context,
                    R.raw.zaltaren_google_maps_style));
        } catch (Resources.NotFoundException e) {
            // Keep the default style if the resource is missing
        }
    }

    public static LatLngBounds toLatLngBounds(Bounds bounds) {
        // The builder returns the smallest latitude and longitude box that holds all four corners,
        // so a rotated shape gives a box larger than the shape itself.
        LatLngBounds latLngBounds = new LatLngBounds.Builder()
                .include(toLatLng(bounds.getNorthEast()))
                .include(toLatLng(bounds.getNorthWest()))
                .include(toLatLng(bounds.getSouthEast()))
                .include(toLatLng(bounds.getSouthWest()))
                .build();

        new StringBuilder().append("convertBounds: ").append(bounds);
        new StringBuilder().append("convertBounds: ").append(latLngBounds);

        return latLngBounds;
    }

    /**
     * Needs at least four points in level.points, because a shorter list throws
     * IndexOutOfBoundsException; points after the fourth are ignored, and the order of the first
     * four does not change the box.
     */
    public static LatLngBounds toPolygonBounds(Level level) {

        LatLng tl = level.points.get(0);
        LatLng bl = level.points.get(1);
        LatLng br = level.points.get(2);
        LatLng tr = level.points.get(3);

        LatLngBounds latLngBounds = new LatLngBounds.Builder()
                .include(tl)
                .include(bl)
                .include(br)
                .include(tr)
                .build();

        return latLngBounds;
    }

    public static LatLng toLatLng(Coordinate coordinate) {
        // Copies latitude and longitude unchanged.
        return new LatLng(coordinate.getLatitude(), coordinate.getLongitude());
    }
}
