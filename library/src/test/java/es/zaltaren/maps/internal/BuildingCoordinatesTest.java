/*
 * Builds a 100 by 50 metre building centred at latitude 40, longitude -3, and checks
 * BuildingState's conversions. One test compares the plan corner against hand-worked offsets, with
 * and without rotation. The other runs a round trip from metres to latitude/longitude and back at
 * 33 degrees.
 */
package es.zaltaren.maps.internal;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.location.Angle;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.model.location.Dimensions;

/** A floor's metres (from the plan's top-left corner, x right, y down) against latitude/longitude. */
public class BuildingCoordinatesTest {

    /**
     * Metres per degree of latitude, used to turn coordinate differences into metres; longitude
     * differences are further scaled by the cosine of 40 degrees.
     */
    private static final double METRES_PER_DEGREE = 111319.49;

    private static BuildingState building(double rotationDegrees) {
        BuildingState state = new BuildingState();
        state.building = new Building.Builder().identifier("1").center(new Coordinate(40.0, -3.0))
                .dimensions(new Dimensions(100, 50)).rotation(Angle.fromDegrees(rotationDegrees)).build();
        return state;
    }

    @Test
    public void planCornerLiesWhereTheRotationTurnsIt() {
        Coordinate unrotated = building(0).toCoordinate(0, 0);
        // Unrotated, the corner at the plan origin sits half the height, 25 m, north of the centre
        // and half the width, 50 m, west of it, to within 1 cm.
        assertEquals(25, (unrotated.getLatitude() - 40.0) * METRES_PER_DEGREE, 0.01);
        assertEquals(-50, (unrotated.getLongitude() + 3.0) * METRES_PER_DEGREE * Math.cos(Math.toRadians(40)), 0.01);

        // Turned a quarter clockwise, the top-left corner moves to the north-east.
        Coordinate rotated = building(90).toCoordinate(0, 0);
        assertEquals(50, (rotated.getLatitude() - 40.0) * METRES_PER_DEGREE, 0.01);
        assertEquals(25, (rotated.getLongitude() + 3.0) * METRES_PER_DEGREE * Math.cos(Math.toRadians(40)), 0.01);
    }

    @Test
    public void metresSurviveTheRoundTrip() {
        BuildingState state = building(33);
        // At 33 degrees no plan axis lines up with north or east, so the inverse must undo the
        // rotation as well as the offset, to within a micrometre.
        Coordinate coordinate = state.toCoordinate(30, 10);
        CartesianCoordinate back = state.toCartesianCoordinate(coordinate.getLatitude(), coordinate.getLongitude());

        assertEquals(30, back.getX(), 1e-6);
        assertEquals(10, back.getY(), 1e-6);
    }
}
