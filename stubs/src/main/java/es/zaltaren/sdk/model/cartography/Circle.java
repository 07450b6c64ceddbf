// Stand-in for the maker's positioning SDK: a circular area of a floor (an event's trigger or conversion area).
package es.zaltaren.sdk.model.cartography;

import java.util.Objects;

public class Circle {

    private final Point center;
    private final float radius;

    /**
     * @param radius metres in the building frame
     */
    public Circle(Point center, float radius) {
        this.center = center;
        this.radius = radius;
    }

    public Point getCenter() {
        return center;
    }

    public float getRadius() {
        return radius;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Circle)) return false;
        Circle that = (Circle) o;
        return Float.compare(radius, that.radius) == 0 && Objects.equals(center, that.center);
    }

    @Override
    public int hashCode() {
        return Objects.hash(center, radius);
    }

    @Override
    public String toString() {
        return "Circle{" + center + ", r=" + radius + "}";
    }
}
