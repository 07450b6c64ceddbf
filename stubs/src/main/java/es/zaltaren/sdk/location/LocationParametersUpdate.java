// Stand-in for the maker's positioning SDK: a change of positioning parameters while positioning
// runs; here, limiting positions to a route (the points of the route, under a route id).
package es.zaltaren.sdk.location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import es.zaltaren.sdk.model.cartography.Point;

public class LocationParametersUpdate {

    private final String buildingIdentifier;
    private final boolean locationDelimitedByRoute;
    private final int routeId;
    private final List<Point> routePoints;

    private LocationParametersUpdate(Builder builder) {
        buildingIdentifier = builder.buildingIdentifier;
        locationDelimitedByRoute = builder.locationDelimitedByRoute;
        routeId = builder.routeId;
        routePoints = Collections.unmodifiableList(new ArrayList<>(builder.routePoints));
    }

    public String getBuildingIdentifier() {
        return buildingIdentifier;
    }

    public boolean isLocationDelimitedByRoute() {
        return locationDelimitedByRoute;
    }

    public int getRouteId() {
        return routeId;
    }

    public List<Point> getRoutePoints() {
        return routePoints;
    }

    @Override
    public String toString() {
        return "LocationParametersUpdate{building=" + buildingIdentifier + ", delimitedByRoute="
                + locationDelimitedByRoute + ", routeId=" + routeId + ", routePoints=" + routePoints.size() + "}";
    }

    /**
     * Mutable; every setter returns this builder.
     */
    public static class Builder {
        private String buildingIdentifier;
        private boolean locationDelimitedByRoute;
        private int routeId;
        private final List<Point> routePoints = new ArrayList<>();

        public Builder buildingIdentifier(String buildingIdentifier) {
            this.buildingIdentifier = buildingIdentifier;
            return this;
        }

        public Builder locationDelimitedByRoute(boolean locationDelimitedByRoute) {
            this.locationDelimitedByRoute = locationDelimitedByRoute;
            return this;
        }

        public Builder routeId(int routeId) {
            this.routeId = routeId;
            return this;
        }

        public Builder addRoutePoints(List<Point> points) {
            routePoints.addAll(points);
            return this;
        }

        public LocationParametersUpdate build() {
            return new LocationParametersUpdate(this);
        }
    }
}
