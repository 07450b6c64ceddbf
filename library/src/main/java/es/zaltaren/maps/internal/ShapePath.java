package es.zaltaren.maps.internal;

/**
 * This element represents a collection of geographic coordinates that may be connected from one point to another.
 */
public interface ShapePath {

    /**
     * Adds a new geographic coordinate.
     */
    void addCoordinate(double latitude, double longitude);

    /**
     * Adds a geographic coordinate.
     *
     * @param point point to be added
     */
    void addPoint(Vertex point);

    /**
     * Returns nothing, so any effect lands on this path.
     */
    void appendPath(ShapePath path);

    /**
     * Checks whether this path is empty.
     */
    boolean isEmpty();

    /**
     * Calculates the bounds of the geographic coordinates of the collection.
     */
    ShapeBounds getBounds();

    /**
     * Returns the part of this path at the given index.
     *
     * @param index index of the part.
     */
    ShapePath subPath(int index);

    /**
     * Returns the number of coordinates.
     */
    int getSize();

    /**
     * Returns the number of points in this path.
     */
    int getCount();

    /**
     * Get longitude of coordinate at index.
     *
     * @param index of the requested coordinate.
     */
    double getLongitudeAt(int index);

    /**
     * Get latitude of coordinate at index.
     *
     * @param index of the requested coordinate.
     */
    double getLatitudeAt(int index);

    /**
     * Indicates if the path creates a closed area, such as a polygon path.
     *
     * @return If the shape is closed.
     */
    boolean isClosed();

    /**
     * @param closed true to create a closed area path, false otherwise
     */
    void setClosed(boolean closed);

    /**
     * Returns if a point at the index is part of a smooth spline.
     *
     * @param index of the point
     * @return true if the point is part of a smooth spline
     */
    boolean isSmoothAt(int index);

    /**
     * Sets whether a point at the index is smooth or not.
     *
     * @param index of the point
     * @param smooth true to enable smoothness
     */
    void setSmoothAt(int index, boolean smooth);

    /**
     * Unlike appendPath, this returns a ShapePath. Whether that result is this instance depends on the
     * implementation.
     */
    ShapePath merge(ShapePath path);

}
