/*
 * Converts GeoPoint values to Google Maps LatLng, singly or as a list.
 */
package es.zaltaren.maps.internal;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class LatLngMapper {

    public LatLng toLatLng(GeoPoint geoPoint) {
        return new LatLng(geoPoint.latitude, geoPoint.longitude);
    }

    public List<LatLng> toLatLngList(List<GeoPoint> geoPoints) {
        // Sized to the input; the output keeps input order, one LatLng per point.
        List<LatLng> latLngs = new ArrayList<>(geoPoints.size());
        for (GeoPoint point : geoPoints) {
            latLngs.add(toLatLng(point));
        }
        return latLngs;
    }
}
