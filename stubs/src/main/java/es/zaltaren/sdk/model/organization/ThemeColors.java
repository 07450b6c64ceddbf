// Stand-in for the maker's positioning SDK: the organisation's brand colours.
package es.zaltaren.sdk.model.organization;

public class ThemeColors {

    private final String primary;
    private final String secondary;

    /**
     * @param primary   "#RRGGBB"
     * @param secondary "#RRGGBB"
     */
    public ThemeColors(String primary, String secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    public String getPrimary() {
        return primary;
    }

    public String getSecondary() {
        return secondary;
    }

    @Override
    public String toString() {
        return "ThemeColors{primary=" + primary + ", secondary=" + secondary + "}";
    }
}
