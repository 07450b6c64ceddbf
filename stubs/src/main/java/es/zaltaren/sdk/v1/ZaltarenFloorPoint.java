// Stand-in for the maker's positioning SDK: a point of a floor in building-frame metres.
package es.zaltaren.sdk.v1;

public class ZaltarenFloorPoint {

    private final double x;
    private final double y;
    private final int floorIndex;

    public ZaltarenFloorPoint(double x, double y, int floorIndex) {
        this.x = x;
        this.y = y;
        this.floorIndex = floorIndex;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public int getFloorIndex() {
        return floorIndex;
    }

    @Override
    public String toString() {
        return "ZaltarenFloorPoint{x=" + x + ", y=" + y + ", floor=" + floorIndex + "}";
    }
}
