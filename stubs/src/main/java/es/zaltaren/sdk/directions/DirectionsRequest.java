// Stand-in for the maker's positioning SDK: a request for a route from a location to a point.
package es.zaltaren.sdk.directions;

import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.location.Location;

public class DirectionsRequest {

    /**
     * CHOOSE_SHORTEST may use every link of the paths graph; ONLY_ACCESSIBLE leaves out stairs,
     * escalators and links marked not accessible. Saved by ordinal: keep the order.
     */
    public enum AccessibilityMode {
        CHOOSE_SHORTEST,
        ONLY_ACCESSIBLE
    }

    public static final AccessibilityMode DEFAULT_ACCESSIBILITY_MODE = AccessibilityMode.CHOOSE_SHORTEST;

    private final Location from;
    private final Point to;
    private final AccessibilityMode accessibilityMode;
    private final boolean minimizeFloorChanges;
    private final DirectionsOptions options;

    private DirectionsRequest(Builder builder) {
        this.from = builder.from;
        this.to = builder.to;
        this.accessibilityMode = builder.accessibilityMode != null ? builder.accessibilityMode : DEFAULT_ACCESSIBILITY_MODE;
        this.minimizeFloorChanges = builder.minimizeFloorChanges;
        this.options = builder.options != null ? builder.options : new DirectionsOptions.Builder().build();
    }

    public Location getFrom() {
        return from;
    }

    Point getTo() {
        return to;
    }

    AccessibilityMode getAccessibilityMode() {
        return accessibilityMode;
    }

    boolean isMinimizeFloorChanges() {
        return minimizeFloorChanges;
    }

    DirectionsOptions getOptions() {
        return options;
    }

    @Override
    public String toString() {
        return "DirectionsRequest{from=" + from + ", to=" + to + ", " + accessibilityMode
                + ", minimizeFloorChanges=" + minimizeFloorChanges + ", " + options + "}";
    }

    public static class Builder {
        private Location from;
        private Point to;
        private AccessibilityMode accessibilityMode = DEFAULT_ACCESSIBILITY_MODE;
        private boolean minimizeFloorChanges;
        private DirectionsOptions options;

        public Builder from(Location from) {
            this.from = from;
            return this;
        }

        public Builder to(Point to) {
            this.to = to;
            return this;
        }

        public Builder accessibilityMode(AccessibilityMode accessibilityMode) {
            this.accessibilityMode = accessibilityMode;
            return this;
        }

        public Builder minimizeFloorChanges(boolean minimizeFloorChanges) {
            this.minimizeFloorChanges = minimizeFloorChanges;
            return this;
        }

        public Builder options(DirectionsOptions options) {
            this.options = options;
            return this;
        }

        public DirectionsRequest build() {
            return new DirectionsRequest(this);
        }
    }
}
