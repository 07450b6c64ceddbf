/*
 * Compares doubles by bit pattern, so NaN equals NaN, while 0.0 differs from -0.0.
 */
package es.zaltaren.maps.internal;

public final class DoubleEquality {

    public static boolean equalsBits(double a, double b) {
        return Double.doubleToLongBits(a) == Double.doubleToLongBits(b);
    }

}
