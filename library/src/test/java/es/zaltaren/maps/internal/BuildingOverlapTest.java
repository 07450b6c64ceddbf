/*
 * Checks BuildingState.overlapsBuilding, which decides whether a view polygon and a building
 * outline meet. The building here is a square of half side 0.0005 degrees around (40, -3), so it
 * spans latitude 39.9995 to 40.0005 and longitude -3.0005 to -2.9995.
 */
package es.zaltaren.maps.internal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** Whether the camera's view holds a building: the rule that browsing (job 17) draws buildings by. */
public class BuildingOverlapTest {

    /** A square of the given half side in degrees around a centre, as the map's visible region. */
    private static List<GeoPoint> square(double latitude, double longitude, double half) {
        return Arrays.asList(
                new GeoPoint(latitude + half, longitude - half),
                new GeoPoint(latitude + half, longitude + half),
                new GeoPoint(latitude - half, longitude + half),
                new GeoPoint(latitude - half, longitude - half));
    }

    @Test
    public void aBuildingIsInViewOnlyWhenTheViewOverlapsIt() {
        BuildingState building = new BuildingState("Office", new GeoPoint(40, -3), 50, square(40, -3, 0.0005));

        // This view spans latitude 40.0003 to 40.0013 and longitude -3.0013 to -3.0003, so it
        // shares only a 0.0002-degree corner with the building.
        assertTrue(building.overlapsBuilding(square(40.0008, -3.0008, 0.0005)));
        assertTrue(building.overlapsBuilding(square(40, -3, 1)));
        assertFalse(building.overlapsBuilding(square(41, -3, 0.0005)));
        // Here the view begins at longitude -2.9990, which leaves a 0.0005-degree gap to the
        // building's east edge.
        assertFalse(building.overlapsBuilding(square(40, -2.9985, 0.0005)));
    }
}
