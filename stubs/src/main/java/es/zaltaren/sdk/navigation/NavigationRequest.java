// Stand-in for the maker's positioning SDK: a request to navigate along a route, with the
// thresholds that decide when instructions change and when the user arrived or left the route.
package es.zaltaren.sdk.navigation;

import es.zaltaren.sdk.model.directions.Route;

/**
 * Distances in metres, times in milliseconds.
 */
public class NavigationRequest {

    private final Route route;
    private final boolean ignoreLowQualityLocations;
    private final double distanceToIgnoreFirstIndication;
    private final double distanceToChangeIndicationThreshold;
    private final double distanceToChangeFloorThreshold;
    private final double distanceToGoalThreshold;
    private final long indicationsInterval;
    private final double outsideRouteThreshold;
    private final int roundIndicationsStep;
    private final long timeToFirstIndication;
    private final int timeToIgnoreUnexpectedFloorChanges;

    private NavigationRequest(Builder builder) {
        this.route = builder.route;
        this.ignoreLowQualityLocations = builder.ignoreLowQualityLocations;
        this.distanceToIgnoreFirstIndication = builder.distanceToIgnoreFirstIndication;
        this.distanceToChangeIndicationThreshold = builder.distanceToChangeIndicationThreshold;
        this.distanceToChangeFloorThreshold = builder.distanceToChangeFloorThreshold;
        this.distanceToGoalThreshold = builder.distanceToGoalThreshold;
        this.indicationsInterval = builder.indicationsInterval;
        this.outsideRouteThreshold = builder.outsideRouteThreshold;
        this.roundIndicationsStep = builder.roundIndicationsStep;
        this.timeToFirstIndication = builder.timeToFirstIndication;
        this.timeToIgnoreUnexpectedFloorChanges = builder.timeToIgnoreUnexpectedFloorChanges;
    }

    Route getRoute() {
        return route;
    }

    /**
     * Locations of LOW quality are not used.
     */
    boolean isIgnoreLowQualityLocations() {
        return ignoreLowQualityLocations;
    }

    /**
     * A first turn closer than this to the start is not given.
     */
    double getDistanceToIgnoreFirstIndication() {
        return distanceToIgnoreFirstIndication;
    }

    /**
     * The next instruction becomes the current one this close to where it applies.
     */
    double getDistanceToChangeIndicationThreshold() {
        return distanceToChangeIndicationThreshold;
    }

    /**
     * The same for a floor change.
     */
    double getDistanceToChangeFloorThreshold() {
        return distanceToChangeFloorThreshold;
    }

    /**
     * The destination is reached this close to it.
     */
    double getDistanceToGoalThreshold() {
        return distanceToGoalThreshold;
    }

    /**
     * The distance of an instruction is refreshed at most this often.
     */
    long getIndicationsInterval() {
        return indicationsInterval;
    }

    /**
     * The user is outside the route this far from it.
     */
    double getOutsideRouteThreshold() {
        return outsideRouteThreshold;
    }

    /**
     * Distances in instructions are rounded to multiples of this many metres.
     */
    int getRoundIndicationsStep() {
        return roundIndicationsStep;
    }

    /**
     * Instructions are given this long after the navigation started; before, they are CALCULATING.
     */
    long getTimeToFirstIndication() {
        return timeToFirstIndication;
    }

    /**
     * A location on a floor the route does not go to next is put on the route's floor until the
     * user has been on the new floor this long.
     */
    int getTimeToIgnoreUnexpectedFloorChanges() {
        return timeToIgnoreUnexpectedFloorChanges;
    }

    public static class Builder {
        private Route route;
        private boolean ignoreLowQualityLocations;
        private double distanceToIgnoreFirstIndication;
        private double distanceToChangeIndicationThreshold = 3;
        private double distanceToChangeFloorThreshold = 5;
        private double distanceToGoalThreshold = 3;
        private long indicationsInterval;
        private double outsideRouteThreshold = 10;
        private int roundIndicationsStep = 1;
        private long timeToFirstIndication;
        private int timeToIgnoreUnexpectedFloorChanges;

        public Builder route(Route route) {
            this.route = route;
            return this;
        }

        public Builder ignoreLowQualityLocations(boolean ignoreLowQualityLocations) {
            this.ignoreLowQualityLocations = ignoreLowQualityLocations;
            return this;
        }

        public Builder distanceToIgnoreFirstIndication(double distanceToIgnoreFirstIndication) {
            this.distanceToIgnoreFirstIndication = distanceToIgnoreFirstIndication;
            return this;
        }

        public Builder distanceToChangeIndicationThreshold(double distanceToChangeIndicationThreshold) {
            this.distanceToChangeIndicationThreshold = distanceToChangeIndicationThreshold;
            return this;
        }

        public Builder distanceToChangeFloorThreshold(double distanceToChangeFloorThreshold) {
            this.distanceToChangeFloorThreshold = distanceToChangeFloorThreshold;
            return this;
        }

        public Builder distanceToGoalThreshold(double distanceToGoalThreshold) {
            this.distanceToGoalThreshold = distanceToGoalThreshold;
            return this;
        }

        public Builder indicationsInterval(long indicationsInterval) {
            this.indicationsInterval = indicationsInterval;
            return this;
        }

        public Builder outsideRouteThreshold(double outsideRouteThreshold) {
            this.outsideRouteThreshold = outsideRouteThreshold;
            return this;
        }

        public Builder roundIndicationsStep(int roundIndicationsStep) {
            this.roundIndicationsStep = roundIndicationsStep;
            return this;
        }

        public Builder timeToFirstIndication(long timeToFirstIndication) {
            this.timeToFirstIndication = timeToFirstIndication;
            return this;
        }

        public Builder timeToIgnoreUnexpectedFloorChanges(int timeToIgnoreUnexpectedFloorChanges) {
            this.timeToIgnoreUnexpectedFloorChanges = timeToIgnoreUnexpectedFloorChanges;
            return this;
        }

        public NavigationRequest build() {
            return new NavigationRequest(this);
        }
    }
}
