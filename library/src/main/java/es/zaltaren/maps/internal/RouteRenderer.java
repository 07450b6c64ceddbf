/*
 * Draws navigation routes as Google Maps polylines tinted from the app theme and removes them
 * again. The constructor registers with ThemeManager so prepareTheme can replace the default route
 * color; getFloorPoints extracts the segments of a route on one floor as LatLng lists, which
 * drawRoute can turn into polylines, and every polyline drawn is kept so clearRoutes can remove
 * them all.
 */
package es.zaltaren.maps.internal;

import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;

import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.directions.RouteSegment;
import es.zaltaren.sdk.model.location.Coordinate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Handles map route draw and clear.
 */
public final class RouteRenderer implements ThemeManager.ThemeListener {

    public final List<Polyline> polylines = new ArrayList<>();
    /**
     * Alpha 100 out of 255 keeps the route translucent; prepareTheme keeps that alpha and only
     * swaps the RGB channels.
     */
    public int routeColor = Color.argb(100, 40, 51, 128);
    public Polyline routePolyline;

    public RouteRenderer() {
        // Registers this renderer to receive the current theme.
        ThemeManager.prepareCurrentTheme(this);
    }

    @Override
    public void prepareTheme(AppTheme theme) {
        if (theme.hasTheme()) {
            int color = theme.getColors().getPrimary();
            // Example: primary 0xFF1E88E5 becomes argb(100, 0x1E, 0x88, 0xE5), the same hue at the
            // fixed translucency.
            routeColor = Color.argb(100, Color.red(color), Color.green(color), Color.blue(color));
        }
    }

    /**
     * Draw route.
     * @param routePoints             The route points.
     * @param solid               If the route should be painted with a solid line.
     */
    public void drawRoute(List<LatLng> routePoints, GoogleMap map, boolean solid) {
        PolylineOptions options = new PolylineOptions()
                .width(25)
                .color(routeColor);
        // A null pattern draws a solid line; otherwise dots separated by 10-pixel gaps.
        List<PatternItem> pattern = solid ? null : Arrays.asList(new Dot(), new Gap(10));
        for (LatLng point : routePoints) {
            options.add(point)
                    .jointType(JointType.ROUND)
                    .endCap(new RoundCap())
                    .pattern(pattern);
        }
        Polyline polyline = map.addPolyline(options);
        routePolyline = polyline;
        polylines.add(polyline);
        // Z-index 16 keeps the route beneath the user location marker and overlay, which use 32
        // and 30.
        routePolyline.setZIndex(16f);
        routePolyline.setVisible(true);
    }

    public List<List<LatLng>> getFloorPoints(NavigationRouteState route, LevelDisplay currentFloor) {
        List<List<LatLng>> points = new ArrayList<>();
        for (RouteSegment routeSegment : route.getSegments()) {
            // Segments match by string: a level id of 3 matches floor identifier "3". Each
            // matching segment becomes its own list, so a floor visited twice yields two lists.
            if (routeSegment.getFloorIdentifier().equals(String.valueOf(currentFloor.levelId))) {
                List<LatLng> floorPoints = new ArrayList<>();
                for (Point point : routeSegment.getPoints()) {
                    Coordinate coordinate = point.getCoordinate();
                    LatLng latLng = new LatLng(coordinate.getLatitude(), coordinate.getLongitude());
                    floorPoints.add(latLng);
                }
                points.add(floorPoints);
            }
        }
        return points;
    }

    /**
     * Removes route polylines.
     */
    public void clearRoutes() {
        if (routePolyline != null) {
            routePolyline.setVisible(false);
            routePolyline.remove();
        }
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        polylines.clear();
    }
}
