/*
 * Maps GeoPoint to Point2D with x = longitude and y = latitude: latitude 40, longitude -3 becomes
 * (-3, 40). convertAll keeps the input order and size.
 */
package es.zaltaren.maps.internal;

import java.util.ArrayList;
import java.util.List;

public class PointConverter {

    public Point2D convert(GeoPoint point) {
        return new Point2D(point.longitude,point.latitude);
    }

    public List<Point2D> convertAll(List<GeoPoint> geoPoints) {
        List<Point2D> points = new ArrayList<Point2D>(geoPoints.size());
        for(GeoPoint point: geoPoints) {
            points.add(convert(point));
        }
        return points;
    }
}
