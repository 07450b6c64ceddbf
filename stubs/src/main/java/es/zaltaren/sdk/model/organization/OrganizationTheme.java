// Stand-in for the maker's positioning SDK: the organisation's theme set on the dashboard.
package es.zaltaren.sdk.model.organization;

import es.zaltaren.sdk.model.URL;

public class OrganizationTheme {

    private final URL logo;
    private final ThemeColors themeColors;

    /**
     * @param logo        null when the organisation has no logo
     * @param themeColors null when the organisation has no colours
     */
    public OrganizationTheme(URL logo, ThemeColors themeColors) {
        this.logo = logo;
        this.themeColors = themeColors;
    }

    public URL getLogo() {
        return logo;
    }

    public ThemeColors getThemeColors() {
        return themeColors;
    }

    @Override
    public String toString() {
        return "OrganizationTheme{logo=" + logo + ", " + themeColors + "}";
    }
}
