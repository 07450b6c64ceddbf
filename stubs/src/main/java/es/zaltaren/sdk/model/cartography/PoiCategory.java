// Stand-in for the maker's positioning SDK: the category of a POI, with its icons.
package es.zaltaren.sdk.model.cartography;

import java.util.Objects;

import es.zaltaren.sdk.model.URL;

public class PoiCategory {

    private final String code;
    private final String name;
    private final URL iconUrl;
    private final URL selectedIconUrl;

    /**
     * @param iconUrl         the icon, or null for none
     * @param selectedIconUrl the icon of a selected POI, or null for none
     */
    public PoiCategory(String code, String name, URL iconUrl, URL selectedIconUrl) {
        this.code = code != null ? code : "";
        this.name = name != null ? name : "";
        this.iconUrl = iconUrl;
        this.selectedIconUrl = selectedIconUrl;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public URL getIconUrl() {
        return iconUrl;
    }

    public URL getSelectedIconUrl() {
        return selectedIconUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PoiCategory)) return false;
        PoiCategory that = (PoiCategory) o;
        return code.equals(that.code) && name.equals(that.name)
                && Objects.equals(iconUrl, that.iconUrl) && Objects.equals(selectedIconUrl, that.selectedIconUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(code, name, iconUrl, selectedIconUrl);
    }

    @Override
    public String toString() {
        return "PoiCategory{code=" + code + ", name='" + name + "'}";
    }
}
