// Stand-in for the maker's positioning SDK: a building of the account.
package es.zaltaren.sdk.model.cartography;

import java.util.Map;

import es.zaltaren.sdk.location.util.CoordinateConverter;
import es.zaltaren.sdk.model.Resource;
import es.zaltaren.sdk.model.location.Angle;
import es.zaltaren.sdk.model.location.Bounds;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.model.location.Dimensions;

/**
 * The building frame is a width x height rectangle (metres) centred on {@link #getCenter()} and
 * turned clockwise by {@link #getRotation()}; floor plans cover it.
 */
public class Building extends Resource {

    private final String identifier;
    private final String name;
    private final String address;
    private final String infoHtml;
    private final Coordinate center;
    private final Angle rotation;
    private final Dimensions dimensions;

    private Building(Builder builder) {
        super(builder.customFields);
        this.identifier = builder.identifier;
        this.name = builder.name;
        this.address = builder.address;
        this.infoHtml = builder.infoHtml;
        this.center = builder.center;
        this.rotation = builder.rotation;
        this.dimensions = builder.dimensions;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getInfoHtml() {
        return infoHtml;
    }

    public Coordinate getCenter() {
        return center;
    }

    /**
     * Clockwise from north.
     */
    public Angle getRotation() {
        return rotation;
    }

    public Dimensions getDimensions() {
        return dimensions;
    }

    /**
     * The rectangle before rotation: width x height metres centred on the centre, sides north-south
     * and east-west.
     */
    public Bounds getBounds() {
        return corners(new CoordinateConverter(dimensions, center, Angle.fromDegrees(0)));
    }

    /**
     * The real corners of the building: the plan's top-left (NW), top-right (NE), bottom-left (SW)
     * and bottom-right (SE) corners after rotation.
     */
    public Bounds getBoundsRotated() {
        return corners(new CoordinateConverter(dimensions, center, rotation));
    }

    private Bounds corners(CoordinateConverter converter) {
        double w = dimensions.getWidth();
        double h = dimensions.getHeight();
        return new Bounds(converter.toCoordinate(new CartesianCoordinate(0, 0)),
                converter.toCoordinate(new CartesianCoordinate(w, 0)),
                converter.toCoordinate(new CartesianCoordinate(0, h)),
                converter.toCoordinate(new CartesianCoordinate(w, h)));
    }

    @Override
    public String toString() {
        return "Building{id=" + identifier + ", name='" + name + "', center=" + center + ", rotation=" + rotation
                + ", " + dimensions + "}";
    }

    public static class Builder {
        private String identifier = "-1";
        private String name = "";
        private String address = "";
        private String infoHtml = "";
        private Coordinate center = new Coordinate(0, 0);
        private Angle rotation = Angle.fromDegrees(0);
        private Dimensions dimensions = new Dimensions(0, 0);
        private Map<String, String> customFields;

        public Builder identifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder address(String address) {
            this.address = address;
            return this;
        }

        public Builder infoHtml(String infoHtml) {
            this.infoHtml = infoHtml;
            return this;
        }

        public Builder center(Coordinate center) {
            this.center = center;
            return this;
        }

        public Builder rotation(Angle rotation) {
            this.rotation = rotation;
            return this;
        }

        public Builder dimensions(Dimensions dimensions) {
            this.dimensions = dimensions;
            return this;
        }

        public Builder customFields(Map<String, String> customFields) {
            this.customFields = customFields;
            return this;
        }

        public Building build() {
            return new Building(this);
        }
    }
}
