// Stand-in for the maker's positioning SDK: the tag preferences of a directions request.
package es.zaltaren.sdk.directions;

public class DirectionsOptions {

    private final DirectionsModifier prioritizeModifier;
    private final DirectionsModifier avoidModifier;

    private DirectionsOptions(Builder builder) {
        this.prioritizeModifier = builder.prioritizeModifier;
        this.avoidModifier = builder.avoidModifier;
    }

    /**
     * Null when nothing is prioritised.
     */
    DirectionsModifier getPrioritizeModifier() {
        return prioritizeModifier;
    }

    /**
     * Null when nothing is avoided.
     */
    DirectionsModifier getAvoidModifier() {
        return avoidModifier;
    }

    @Override
    public String toString() {
        return "DirectionsOptions{prioritize=" + prioritizeModifier + ", avoid=" + avoidModifier + "}";
    }

    public static class Builder {
        private DirectionsModifier prioritizeModifier;
        private DirectionsModifier avoidModifier;

        public Builder prioritizeModifier(DirectionsModifier prioritizeModifier) {
            this.prioritizeModifier = prioritizeModifier;
            return this;
        }

        public Builder avoidModifier(DirectionsModifier avoidModifier) {
            this.avoidModifier = avoidModifier;
            return this;
        }

        public DirectionsOptions build() {
            return new DirectionsOptions(this);
        }
    }
}
