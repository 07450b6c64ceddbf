// Stand-in for the maker's positioning SDK: a point of interest, indoor or outdoor.
package es.zaltaren.sdk.model.cartography;

import java.util.Map;

import es.zaltaren.sdk.model.Resource;
import es.zaltaren.sdk.model.location.Coordinate;

/**
 * Its building, floor and coordinate are those of its position.
 */
public class Poi extends Resource {

    private final String identifier;
    private final String name;
    private final String infoHtml;
    private final Point position;
    private final PoiCategory category;

    private Poi(Builder builder) {
        super(builder.customFields);
        this.identifier = builder.identifier;
        this.name = builder.name;
        this.infoHtml = builder.infoHtml;
        this.position = builder.position;
        this.category = builder.category;
    }

    /**
     * A numeric string; "-1" for a POI built without one.
     */
    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getInfoHtml() {
        return infoHtml;
    }

    public Point getPosition() {
        return position;
    }

    public String getBuildingIdentifier() {
        return position.getBuildingIdentifier();
    }

    public String getFloorIdentifier() {
        return position.getFloorIdentifier();
    }

    public Coordinate getCoordinate() {
        return position.getCoordinate();
    }

    public boolean isOutdoor() {
        return position.isOutdoor();
    }

    public PoiCategory getCategory() {
        return category;
    }

    @Override
    public String toString() {
        return "Poi{id=" + identifier + ", name='" + name + "', " + position + ", " + category + "}";
    }

    public static class Builder {
        private final Point position;
        private String identifier = "-1";
        private String name = "";
        private String infoHtml = "";
        private PoiCategory category = new PoiCategory("", "", null, null);
        private Map<String, String> customFields;

        public Builder(Point position) {
            this.position = position;
        }

        public Builder identifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder infoHtml(String infoHtml) {
            this.infoHtml = infoHtml;
            return this;
        }

        public Builder category(PoiCategory category) {
            this.category = category;
            return this;
        }

        public Builder customFields(Map<String, String> customFields) {
            this.customFields = customFields;
            return this;
        }

        public Poi build() {
            return new Poi(this);
        }
    }
}
