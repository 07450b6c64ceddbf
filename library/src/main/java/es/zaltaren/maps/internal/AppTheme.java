/*
 * Value type for a theme made of a logo URL and a pair of colours, where either part may be null.
 * equals, hashCode and toString treat null parts as values in their own right, so two themes with
 * no logo and equal colours are equal. ThemeColors compares its two ints the same way, and both
 * classes are immutable.
 */
package es.zaltaren.maps.internal;

import androidx.annotation.Nullable;

public class AppTheme {

    public final String logoUrl;
    public final ThemeColors colors;

    public AppTheme(String logoUrl, ThemeColors colors) {
        this.logoUrl = logoUrl;
        this.colors = colors;
    }

    /**
     * True when either the colours or the logo URL are set.
     */
    public boolean hasTheme() {
        // Only a theme with both parts null reports no theme.
        return colors != null || logoUrl != null;
    }

    @Nullable
    public String getLogoUrl() {
        return logoUrl;
    }

    @Nullable
    public ThemeColors getColors() {
        return colors;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match, so a subclass instance is never equal to a Theme.
        if (o == null || AppTheme.class != o.getClass()) return false;

        AppTheme appTheme = (AppTheme) o;

        // Null-safe comparison: two null URLs match, while a null and a non-null do not.
        if (logoUrl != null ? !logoUrl.equals(appTheme.logoUrl) : appTheme.logoUrl != null)
            return false;
        return colors != null ? colors.equals(appTheme.colors) : appTheme.colors == null;
    }

    @Override
    public int hashCode() {
        // Null fields hash as 0, consistent with the null-safe equals.
        int result = logoUrl != null ? logoUrl.hashCode() : 0;
        // For example, no logo and colours (1, 2) give 31 * 0 + 33 = 33.
        result = 31 * result + (colors != null ? colors.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Null parts print as the text null.
        return "AppTheme{" +
                "logoUrl='" + logoUrl + '\'' +
                ", colors=" + colors +
                '}';
    }

    public static class ThemeColors {

        public final int primary;
        public final int secondary;

        public ThemeColors(int primary, int secondary) {
            this.primary = primary;
            this.secondary = secondary;
        }

        public int getPrimary() {
            return primary;
        }

        public int getSecondary() {
            return secondary;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Exact class match, as in the outer equals.
            if (o == null || ThemeColors.class != o.getClass()) return false;

            ThemeColors that = (ThemeColors) o;

            if (primary != that.primary) return false;
            return secondary == that.secondary;
        }

        @Override
        public int hashCode() {
            // For example, colours (1, 2) hash to 31 * 1 + 2 = 33.
            int result = primary;
            result = 31 * result + secondary;
            return result;
        }

        @Override
        public String toString() {
            return "Colors{" + "primary=" + primary + ", secondary=" + secondary + '}';
        }
    }
}
