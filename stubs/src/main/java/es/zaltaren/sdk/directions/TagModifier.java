// Stand-in for the maker's positioning SDK: a label of the paths graph's links that a
// DirectionsModifier prioritises or avoids.
package es.zaltaren.sdk.directions;

public class TagModifier {

    private final String tag;

    private TagModifier(Builder builder) {
        this.tag = builder.tag;
    }

    String getTag() {
        return tag;
    }

    @Override
    public String toString() {
        return "TagModifier{" + tag + "}";
    }

    public static class Builder {
        private String tag = "";

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public TagModifier build() {
            return new TagModifier(this);
        }
    }
}
