// Stand-in for the maker's positioning SDK: an angle (bearings clockwise from north).
package es.zaltaren.sdk.model.location;

public class Angle {

    private final double radians;

    private Angle(double radians) {
        this.radians = radians;
    }

    public static Angle fromDegrees(double degrees) {
        return new Angle(Math.toRadians(degrees));
    }

    public static Angle fromRadians(double radians) {
        return new Angle(radians);
    }

    public double degrees() {
        return Math.toDegrees(radians);
    }

    public double radians() {
        return radians;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Angle)) return false;
        return Double.compare(radians, ((Angle) o).radians) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(radians);
    }

    @Override
    public String toString() {
        return "Angle{" + degrees() + "°}";
    }
}
