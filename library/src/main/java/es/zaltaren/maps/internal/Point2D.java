/*
 * Holds a mutable 2D offset as two public doubles, and the getters simply return those fields.
 */
package es.zaltaren.maps.internal;

/**
 * Objeto para gestionar desplazamiento en 2D.
 */
public class Point2D {

    /** Coordenada del punto en X. */
    public double x;

    /** Coordenada del punto en Y. */
    public double y;

    /**
     * Se inicializa el desplazamiento con un punto en 2D.
     *
     * @param x Coordenada inicial en X.
     * @param y Coordenada inicial en Y.
     */
    public Point2D(double x, double y) {
        // Values are stored as given; both fields stay public and mutable afterwards.
        this.x = x;
        this.y = y;
    }

    /**
     * The getters add nothing over the fields, so a value read here changes whenever any holder of
     * the object writes x or y.
     */
    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
