// Stand-in for the maker's positioning SDK: a point of a building's frame in metres
// (origin at the top-left corner of the un-rotated floor plan, x right, y down).
package es.zaltaren.sdk.model.location;

public class CartesianCoordinate {

    private final double x;
    private final double y;

    public CartesianCoordinate(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    /**
     * Euclidean distance in metres.
     */
    public double distanceTo(CartesianCoordinate other) {
        return Math.hypot(x - other.x, y - other.y);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CartesianCoordinate)) return false;
        CartesianCoordinate that = (CartesianCoordinate) o;
        return Double.compare(x, that.x) == 0 && Double.compare(y, that.y) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.hashCode(x) + Double.hashCode(y);
    }

    @Override
    public String toString() {
        return "CartesianCoordinate{" + x + ", " + y + "}";
    }
}
