// Stand-in for the maker's positioning SDK: which building's real-time positions to poll, and how
// often.
package es.zaltaren.sdk.realtime;

import es.zaltaren.sdk.model.cartography.Building;

public class RealTimeRequest {

    private final Building building;
    private final int pollTimeMs;

    private RealTimeRequest(Builder builder) {
        building = builder.building;
        pollTimeMs = builder.pollTimeMs;
    }

    public Building getBuilding() {
        return building;
    }

    public int getPollTimeMs() {
        return pollTimeMs;
    }

    @Override
    public String toString() {
        return "RealTimeRequest{building=" + (building != null ? building.getIdentifier() : null)
                + ", pollTimeMs=" + pollTimeMs + "}";
    }

    public static class Builder {
        private Building building;
        private int pollTimeMs = 5000;

        public Builder building(Building building) {
            this.building = building;
            return this;
        }

        public Builder pollTimeMs(int pollTimeMs) {
            this.pollTimeMs = pollTimeMs;
            return this;
        }

        public RealTimeRequest build() {
            return new RealTimeRequest(this);
        }
    }
}
