/*
 * Turns SDK Building objects into MarkerState records for the map. mapBuilding copies the building
 * reference, numeric id, name, center, rotation in radians and the four corners of the rotated
 * bounds. mapBuildings applies it to each element in input order. The mapper holds no state, and
 * mapBounds and mapCoordinate build the corner points.
 */
package es.zaltaren.maps.internal;

import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.location.Bounds;
import es.zaltaren.sdk.model.location.Coordinate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BuildingMapper {

    public MarkerState mapBuilding(Building building) {
        MarkerState item = new MarkerState();
        item.building = building;
        // Building identifiers must be numeric strings, or parseInt throws NumberFormatException.
        // BuildingStore matches items on this buildingId value.
        item.buildingId = Integer.parseInt(building.getIdentifier());
        item.buildingName = building.getName();
        item.center = new Point2D(building.getCenter().getLatitude(), building.getCenter().getLongitude());
        item.rotation = building.getRotation().radians();
        // Corners come from the rotated bounds, so they already follow the building's rotation.
        List<Point2D> points = mapBounds(building);
        item.points = points;
        return item;
    }

    public List<MarkerState> mapBuildings(List<Building> buildings) {
        // One building with a non-numeric identifier aborts the whole list.
        List<MarkerState> items = new ArrayList<>(buildings.size());
        for (Building building : buildings) {
            items.add(mapBuilding(building));
        }
        return items;
    }

    public final List<Point2D> mapBounds(Building building) {
        Bounds bounds = building.getBoundsRotated();

        // Corner order is NW, NE, SW, SE, and consumers index by it. Arrays.asList returns a
        // fixed-size list.
        return Arrays.asList(
                mapCoordinate(bounds.getNorthWest()),
                mapCoordinate(bounds.getNorthEast()),
                mapCoordinate(bounds.getSouthWest()),
                mapCoordinate(bounds.getSouthEast())
        );
    }

    /**
     * Latitude goes first, matching the center point built in mapBuilding.
     */
    public final Point2D mapCoordinate(Coordinate coordinate) {
        return new Point2D(coordinate.getLatitude(), coordinate.getLongitude());
    }
}
