package es.zaltaren.maps.internal;

import java.util.Locale;
import java.util.Objects;

/**
 * Círculo en 2D definido por su centro y su radio.
 */
public class Circle2D extends AbstractMapObject implements Condition {

    /** Coordenada en X del centro. */
    public double centerX;

    /** Coordenada en Y del centro. */
    public double centerY;

    /** Radio. */
    public double radius = 0.0;

    /** Boolean para indicar si esta dentro o fuera. */
    public boolean inside = true;

    /**
     * Constructor por defecto, con centro y radio a 0.0.
     */
    public Circle2D() {
        this(0.0, 0.0, 0.0, true);
    }

    /**
     * Constructor que establece un centro y radio en concreto.
     *
     * @param centerX Coordenada x del centro.
     * @param centerY Coordenada y del centro.
     * @param radius Radio.
     */
    public Circle2D(double centerX, double centerY, double radius) {
        this(centerX, centerY, radius, true);
    }

    /**
     * Constructor que establece un centro y radio en concreto.
     *
     * @param centerX Coordenada x del centro.
     * @param centerY Coordenada y del centro.
     * @param radius Radio.
     * @param inside Define el tipo de circulo, dentro o fuera.
     */
    public Circle2D(double centerX, double centerY, double radius, boolean inside) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
        this.inside = inside;
    }

    /**
     * Normalises the offset by the radius and tests it against the unit circle. With inside false
     * the result is inverted, so contains means outside. Example: centre (0,0), radius 2 and point
     * (1,1) give 0.25+0.25=0.5, so the point is inside.
     */
    public boolean contains(Point2D point) {
        // Comprobamos si está dentro del círculo o no.
        double x = (point.getX() - centerX) / radius;
        double y = (point.getY() - centerY) / radius;
        // The comparison is strict, so a point on the edge is not inside. A radius of 0.0 gives
        // infinite or NaN quotients, so no point is inside.
        return (x * x + y * y < 1.0) ^ !inside;
    }

    /** {@inheritDoc}. */
    @Override
    public String toString() {
        // Locale.US keeps the decimal point fixed whatever the device locale.
        return String.format(
                Locale.US,
                "Circle2D(%7.2f,%7.2f,%7.2f,%s)",
                centerX,
                centerY,
                radius,
                inside ? "true" : "false");
    }

    /**
     * Retorna si queda los dos objetos como iguales, en base a los tipos de objetos y sus valores.
     * para poder compararlos.
     *
     * {@inheritDoc}.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Any object that is not a Circle2D falls through to the superclass equality.
        if (obj instanceof Circle2D) {
            Circle2D circle = (Circle2D) obj; // Cast.
            if (DoubleEquality.equalsBits(this.centerX, circle.centerX) == false) return false;
            if (DoubleEquality.equalsBits(this.centerY, circle.centerY) == false) return false;
            if (DoubleEquality.equalsBits(this.radius, circle.radius) == false) return false;
            return this.inside == circle.inside;
        } else return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return Objects.hash(centerX, centerY, radius, inside);
    }

    @Override
    @Deprecated
    public Circle2D clone() {
        return new Circle2D(centerX, centerY, radius, inside);
    }
}
