/*
 * Holds the options a ZaltarenMapsLibrary is configured with. Each option is a public field with a
 * default, paired with a getter and a setter. ZaltarenMapView fills one instance from its layout
 * attributes and hands it to the library constructor. Because the fields are public, writing one
 * directly skips the only check any setter makes, the zoom floor in setInitialZoom.
 */
package es.zaltaren.wayfinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.MapView;

import es.zaltaren.maps.internal.BuildingKey;

public class LibrarySettings {

    public String dashboardUrl = "https://dashboard.example";
    @Nullable
    public BuildingKey credentials = null;
    public boolean hasSearchView = true;
    /**
     * Null unless a placeholder is set; ZaltarenMapView passes its attribute value, which is null
     * when the layout leaves it out.
     */
    public String searchViewPlaceholder = null;
    public boolean useDashboardTheme = false;
    public boolean drawGeofences = true;
    public boolean useRemoteConfig = false;
    /**
     * Null until setGoogleMap runs; hasGoogleMap reports whether one was given.
     */
    public MapView googleMap = null;
    /**
     * The minimum allowed initial zoom is 15.
     */
    public int initialZoom = 18;
    /**
     * Both icon names stay null unless set; ZaltarenMapView copies them from its layout
     * attributes.
     */
    public String userPositionIcon = null;
    public String userPositionArrowIcon = null;
    public boolean showPoiNames = false;
    public boolean useExternalLocations = false;
    public boolean enablePoiClustering = false;
    public boolean showNavigationIndications = true;

    public boolean isUseDashboardTheme() {
        return useDashboardTheme;
    }

    public void setUseDashboardTheme(boolean useDashboardTheme) {
        this.useDashboardTheme = useDashboardTheme;
    }

    public boolean isDrawGeofences() {
        return drawGeofences;
    }

    public void setDrawGeofences(boolean drawGeofences) {
        this.drawGeofences = drawGeofences;
    }

    @Nullable
    public BuildingKey getCredentials() {
        return credentials;
    }

    public void setCredentials(@NonNull BuildingKey credentials) {
        this.credentials = credentials;
    }

    /**
     * Both credential shortcuts build a BuildingKey the same way and differ only in the boolean:
     * true for an API key here, false for a password in setUserPass. Each passes 0 as the last
     * argument.
     */
    public void setApiKey(@NonNull String email, @NonNull String apiKey) {
        setCredentials(new BuildingKey(email, apiKey, true, 0));
    }

    public void setUserPass(@NonNull String email, @NonNull String password) {
        setCredentials(new BuildingKey(email, password, false, 0));
    }

    public String getDashboardUrl() {
        return dashboardUrl;
    }

    public void setDashboardUrl(@NonNull String dashboardUrl) {
        this.dashboardUrl = dashboardUrl;
    }


    public void setHasSearchView(boolean hasSearchView) {
        this.hasSearchView = hasSearchView;
    }

    public boolean isHasSearchView() {
        return hasSearchView;
    }

    public String getSearchViewPlaceholder() {
        return searchViewPlaceholder;
    }

    public void setSearchViewPlaceholder(String searchViewPlaceholder) {
        this.searchViewPlaceholder = searchViewPlaceholder;
    }

    @Nullable
    public MapView getGoogleMap() {
        return googleMap;
    }

    public void setGoogleMap(@NonNull MapView googleMap) {
        this.googleMap = googleMap;
    }

    /**
     * True once setGoogleMap stored a view, or once the public field was assigned directly.
     */
    public boolean hasGoogleMap() {
        return googleMap != null;
    }

    public int getInitialZoom() {
        return initialZoom;
    }

    /**
     * Clamps from below only: 12 becomes 15, 15 stays 15 and 21 stays 21. There is no upper limit.
     */
    public void setInitialZoom(int initialZoom) {
        if (initialZoom < 15) {
            this.initialZoom = 15;
        } else {
            this.initialZoom = initialZoom;
        }
    }

    public String getUserPositionIcon() {
        return userPositionIcon;
    }

    public void setUserPositionIcon(String userPositionIcon) {
        this.userPositionIcon = userPositionIcon;
    }

    public String getUserPositionArrowIcon() {
        return userPositionArrowIcon;
    }

    public void setUserPositionArrowIcon(String userPositionArrowIcon) {
        this.userPositionArrowIcon = userPositionArrowIcon;
    }

    public boolean isUseRemoteConfig() {
        return useRemoteConfig;
    }

    public void setUseRemoteConfig(boolean useRemoteConfig) {
        this.useRemoteConfig = useRemoteConfig;
    }

    public boolean isShowPoiNames() {
        return showPoiNames;
    }

    public void setShowPoiNames(boolean showPoiNames) {
        this.showPoiNames = showPoiNames;
    }

    /**
     * Setter for the external-locations flag despite the missing set prefix;
     * isUseExternalLocations reads it back.
     */
    public void useExternalLocations(boolean useExternalLocations) {
        this.useExternalLocations = useExternalLocations;
    }

    public boolean isUseExternalLocations() {
        return useExternalLocations;
    }

    public void setEnablePoiClustering(boolean enablePoiClustering) {
        this.enablePoiClustering = enablePoiClustering;
    }

    public boolean isEnablePoiClustering() {
        return enablePoiClustering;
    }

    public void setShowNavigationIndications(boolean showNavigationIndications) {
        this.showNavigationIndications = showNavigationIndications;
    }

    public boolean isShowNavigationIndications() {
        return showNavigationIndications;
    }
}
