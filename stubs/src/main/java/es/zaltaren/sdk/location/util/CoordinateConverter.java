// Stand-in for the maker's positioning SDK: conversion between a building's frame and WGS84.
package es.zaltaren.sdk.location.util;

import es.zaltaren.sdk.model.location.Angle;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.model.location.Dimensions;

/**
 * The building frame: metres from the top-left corner of the un-rotated floor plan, x to the
 * right, y down. The plan is a width x height rectangle centred on the building centre and turned
 * clockwise by the building rotation. Geographic offsets from the centre use a local
 * equirectangular projection, which is exact enough at building scale.
 */
public class CoordinateConverter {

    private static final double EARTH_RADIUS = 6378137.0;

    private final Dimensions dimensions;
    private final Coordinate center;
    private final double cos;
    private final double sin;
    private final double rotationDegrees;
    private final double metresPerDegreeLat;
    private final double metresPerDegreeLng;

    public CoordinateConverter(Dimensions dimensions, Coordinate center, Angle rotation) {
        this.dimensions = dimensions;
        this.center = center;
        this.rotationDegrees = rotation.degrees();
        this.cos = Math.cos(rotation.radians());
        this.sin = Math.sin(rotation.radians());
        this.metresPerDegreeLat = Math.toRadians(1) * EARTH_RADIUS;
        this.metresPerDegreeLng = metresPerDegreeLat * Math.cos(Math.toRadians(center.getLatitude()));
    }

    public CartesianCoordinate toCartesianCoordinate(Coordinate coordinate) {
        double east = (coordinate.getLongitude() - center.getLongitude()) * metresPerDegreeLng;
        double north = (coordinate.getLatitude() - center.getLatitude()) * metresPerDegreeLat;
        // Undo the clockwise rotation: (u, v) are east/north offsets in the un-rotated plan.
        double u = east * cos - north * sin;
        double v = east * sin + north * cos;
        return new CartesianCoordinate(u + dimensions.getWidth() / 2, dimensions.getHeight() / 2 - v);
    }

    public Coordinate toCoordinate(CartesianCoordinate cartesianCoordinate) {
        double u = cartesianCoordinate.getX() - dimensions.getWidth() / 2;
        double v = dimensions.getHeight() / 2 - cartesianCoordinate.getY();
        // Turn the plan clockwise by the rotation.
        double east = u * cos + v * sin;
        double north = -u * sin + v * cos;
        return new Coordinate(center.getLatitude() + north / metresPerDegreeLat,
                center.getLongitude() + east / metresPerDegreeLng);
    }

    /**
     * A geographic bearing (clockwise from north) as an angle in the building frame (clockwise
     * from the plan's up direction), in [0, 360) degrees.
     */
    public Angle toAngle(Angle bearing) {
        double degrees = (bearing.degrees() - rotationDegrees) % 360.0;
        if (degrees < 0) {
            degrees += 360.0;
        }
        return Angle.fromDegrees(degrees);
    }
}
