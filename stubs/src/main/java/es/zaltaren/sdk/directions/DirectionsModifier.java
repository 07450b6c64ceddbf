// Stand-in for the maker's positioning SDK: tags of the paths graph's links that a route should
// prefer (PRIORITIZE) or keep away from (AVOID).
package es.zaltaren.sdk.directions;

import java.util.ArrayList;
import java.util.List;

public class DirectionsModifier {

    public enum Actions {
        PRIORITIZE,
        AVOID
    }

    private final Actions action;
    private final List<TagModifier> tags;

    private DirectionsModifier(Builder builder) {
        this.action = builder.action;
        this.tags = new ArrayList<>(builder.tags);
    }

    Actions getAction() {
        return action;
    }

    List<TagModifier> getTags() {
        return tags;
    }

    @Override
    public String toString() {
        return "DirectionsModifier{" + action + ", " + tags + "}";
    }

    public static class Builder {
        private Actions action = Actions.PRIORITIZE;
        private List<TagModifier> tags = new ArrayList<>();

        public Builder action(Actions action) {
            this.action = action;
            return this;
        }

        public Builder tags(List<TagModifier> tags) {
            this.tags = tags;
            return this;
        }

        public DirectionsModifier build() {
            return new DirectionsModifier(this);
        }
    }
}
