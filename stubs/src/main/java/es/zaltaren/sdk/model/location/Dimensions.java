// Stand-in for the maker's positioning SDK: width and height of a building rectangle in metres.
package es.zaltaren.sdk.model.location;

public class Dimensions {

    private final double width;
    private final double height;

    public Dimensions(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "Dimensions{" + width + " x " + height + "}";
    }
}
