// Stand-in for the maker's positioning SDK: a polygon area of a building floor.
package es.zaltaren.sdk.model.cartography;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Equal by value, so geofences from different fetches are the same map key.
 */
public class Geofence {

    private final String identifier;
    private final String buildingIdentifier;
    private final String floorIdentifier;
    private final String name;
    private final List<Point> polygonPoints;
    private final String infoHtml;

    public Geofence(String identifier, String buildingIdentifier, String floorIdentifier, String name,
                    List<Point> polygonPoints, String infoHtml) {
        this.identifier = identifier;
        this.buildingIdentifier = buildingIdentifier;
        this.floorIdentifier = floorIdentifier;
        this.name = name != null ? name : "";
        this.polygonPoints = Collections.unmodifiableList(new ArrayList<>(polygonPoints));
        this.infoHtml = infoHtml != null ? infoHtml : "";
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getBuildingIdentifier() {
        return buildingIdentifier;
    }

    public String getFloorIdentifier() {
        return floorIdentifier;
    }

    public String getName() {
        return name;
    }

    /**
     * The polygon's vertices, in order, as a closed ring (the last repeats the first).
     */
    public List<Point> getPolygonPoints() {
        return polygonPoints;
    }

    public String getInfoHtml() {
        return infoHtml;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Geofence)) return false;
        Geofence that = (Geofence) o;
        return Objects.equals(identifier, that.identifier)
                && Objects.equals(buildingIdentifier, that.buildingIdentifier)
                && Objects.equals(floorIdentifier, that.floorIdentifier)
                && name.equals(that.name)
                && polygonPoints.equals(that.polygonPoints)
                && infoHtml.equals(that.infoHtml);
    }

    @Override
    public int hashCode() {
        return Objects.hash(identifier, buildingIdentifier, floorIdentifier, name, polygonPoints, infoHtml);
    }

    @Override
    public String toString() {
        return "Geofence{id=" + identifier + ", building=" + buildingIdentifier + ", floor=" + floorIdentifier
                + ", name='" + name + "', points=" + polygonPoints.size() + "}";
    }
}
