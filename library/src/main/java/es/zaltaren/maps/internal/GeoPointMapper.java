/*
 * Converts Google Maps LatLng values into GeoPoint, either one at a time or a whole list in order.
 */
package es.zaltaren.maps.internal;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeoPointMapper {

    public GeoPoint toPoint(LatLng latLng) {
        return new GeoPoint(latLng.latitude, latLng.longitude);
    }

    public List<GeoPoint> toPoints(List<LatLng> latLngPoints) {
        // A null list yields an immutable empty list, so callers must not add to the result in
        // that case.
        if (latLngPoints == null) {
            return Collections.emptyList();
        }
        // The list is sized to the input and keeps its order, with one GeoPoint per LatLng.
        List<GeoPoint> points = new ArrayList<>(latLngPoints.size());
        for (LatLng point : latLngPoints) {
            points.add(toPoint(point));
        }
        return points;
    }
}
