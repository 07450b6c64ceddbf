// Stand-in for the maker's positioning SDK: the four corners of a building rectangle.
package es.zaltaren.sdk.model.location;

public class Bounds {

    private final Coordinate northWest;
    private final Coordinate northEast;
    private final Coordinate southWest;
    private final Coordinate southEast;

    public Bounds(Coordinate northWest, Coordinate northEast, Coordinate southWest, Coordinate southEast) {
        this.northWest = northWest;
        this.northEast = northEast;
        this.southWest = southWest;
        this.southEast = southEast;
    }

    public Coordinate getNorthWest() {
        return northWest;
    }

    public Coordinate getNorthEast() {
        return northEast;
    }

    public Coordinate getSouthWest() {
        return southWest;
    }

    public Coordinate getSouthEast() {
        return southEast;
    }

    @Override
    public String toString() {
        return "Bounds{nw=" + northWest + ", ne=" + northEast + ", sw=" + southWest + ", se=" + southEast + "}";
    }
}
