// Stand-in for the maker's positioning SDK: a position that the host app measured itself and
// hands to positioning (ZaltarenMapsLibrary.addExternalLocation). The device stand-in also takes
// its simulated walk as a list of these.
package es.zaltaren.sdk.location;

import es.zaltaren.sdk.model.location.Coordinate;

public class ExternalLocation {

    private final String buildingIdentifier;
    private final String floorIdentifier;
    private final Coordinate coordinate;
    private final float accuracy;
    private final Float bearing;

    /**
     * An outdoor position: no building, no floor, no bearing.
     */
    public ExternalLocation(Coordinate coordinate, float accuracy) {
        this(null, null, coordinate, accuracy, null);
    }

    /**
     * @param buildingIdentifier the building, or null outdoors
     * @param floorIdentifier    the floor of that building, or null outdoors
     * @param accuracy           metres
     * @param bearing            degrees clockwise from north, or null for none
     */
    public ExternalLocation(String buildingIdentifier, String floorIdentifier, Coordinate coordinate,
                            float accuracy, Float bearing) {
        this.buildingIdentifier = buildingIdentifier;
        this.floorIdentifier = floorIdentifier;
        this.coordinate = coordinate;
        this.accuracy = accuracy;
        this.bearing = bearing;
    }

    public String getBuildingIdentifier() {
        return buildingIdentifier;
    }

    public String getFloorIdentifier() {
        return floorIdentifier;
    }

    public Coordinate getCoordinate() {
        return coordinate;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public Float getBearing() {
        return bearing;
    }

    @Override
    public String toString() {
        return "ExternalLocation{building=" + buildingIdentifier + ", floor=" + floorIdentifier + ", " + coordinate
                + ", accuracy=" + accuracy + ", bearing=" + bearing + "}";
    }
}
