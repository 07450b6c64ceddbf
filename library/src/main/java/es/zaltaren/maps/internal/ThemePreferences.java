/*
 * Saves, loads and clears a custom theme's logo URL and two colors in app preferences. Saving
 * skips null parts, so earlier stored values stay. Loading returns a theme whose logo may be null
 * and whose colors are null when no primary color is stored.
 */
package es.zaltaren.maps.internal;

import androidx.annotation.Nullable;

public class ThemePreferences {
    public final AppPreferences preferences;

    public ThemePreferences(AppPreferences preferences) {
        this.preferences = preferences;
    }

    public void saveTheme(AppTheme theme) {
        saveLogoUrl(theme.getLogoUrl());
        saveColors(theme.getColors());
    }

    public AppTheme loadTheme() {
        String logoUrl = preferences.getStringOrDefault("custom_theme_logo_url", null);
        AppTheme.ThemeColors colors = loadColors();

        return new AppTheme(logoUrl, colors);
    }

    /**
     * Removes all three keys, so a later loadTheme gives a null logo and null colors.
     */
    public void clearTheme() {
        preferences.removePreference("custom_theme_primary_color");
        preferences.removePreference("custom_theme_secondary_color");
        preferences.removePreference("custom_theme_logo_url");
    }

    public final void saveLogoUrl(String url) {
        if (url == null) {
            return;
        }
        preferences.setString("custom_theme_logo_url", url);
    }

    public final void saveColors(AppTheme.ThemeColors colors) {
        if (colors == null){
            return;
        }
        preferences.setInt("custom_theme_primary_color", colors.getPrimary());
        preferences.setInt("custom_theme_secondary_color", colors.getSecondary());
    }

    @Nullable
    public final AppTheme.ThemeColors loadColors() {
        // -1 is also opaque white, so presence is checked on the key, not on the value
        int primary = preferences.getIntOrDefault("custom_theme_primary_color", -1);
        // Only the primary key is checked; a missing secondary color comes back as -1.
        if (!preferences.preferences.contains("custom_theme_primary_color")) {
            return null;
        }
        int secondary = preferences.getIntOrDefault("custom_theme_secondary_color", -1);
        return new AppTheme.ThemeColors(primary, secondary);
    }
}
