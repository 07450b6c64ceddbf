/*
 * Wraps a BuildingKey; isValid just asks that key, so the key must be non-null.
 */
package es.zaltaren.maps.internal;

public class RouteStateHolder {

    public BuildingKey isActive;

    public RouteStateHolder(BuildingKey buildingKey) {
        isActive = buildingKey;
    }

    public boolean isValid() {
        return isActive.isValid();
    }

}
