// Stand-in for the maker's positioning SDK: a floor of a building, with its plan image.
package es.zaltaren.sdk.model.cartography;

import java.util.Map;
import java.util.Objects;

import es.zaltaren.sdk.model.Resource;
import es.zaltaren.sdk.model.URL;

/**
 * Equal by building and floor identifier, so floors fetched by different calls are the same map key.
 */
public class Floor extends Resource {

    private final String identifier;
    private final String buildingIdentifier;
    private final String name;
    private final int level;
    private final URL mapUrl;

    public Floor(String identifier, String buildingIdentifier, String name, int level, URL mapUrl,
                 Map<String, String> customFields) {
        super(customFields);
        this.identifier = identifier;
        this.buildingIdentifier = buildingIdentifier;
        this.name = name != null ? name : "";
        this.level = level;
        this.mapUrl = mapUrl;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getBuildingIdentifier() {
        return buildingIdentifier;
    }

    public String getName() {
        return name;
    }

    /**
     * The floor number; may be negative.
     */
    public int getLevel() {
        return level;
    }

    public URL getMapUrl() {
        return mapUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Floor)) return false;
        Floor that = (Floor) o;
        return Objects.equals(identifier, that.identifier)
                && Objects.equals(buildingIdentifier, that.buildingIdentifier);
    }

    @Override
    public int hashCode() {
        return Objects.hash(identifier, buildingIdentifier);
    }

    @Override
    public String toString() {
        return "Floor{id=" + identifier + ", building=" + buildingIdentifier + ", level=" + level + ", name='" + name + "'}";
    }
}
