/*
 * Keeps the organisation's AppTheme both in memory and in ThemePreferences. create builds a loader
 * and reads the stored theme at once. fetchTheme asks the server, converts the answer with toTheme
 * and, when the answer has a theme, applies it through setTheme before callback.onSuccess; clear
 * drops both copies.
 */
package es.zaltaren.maps.internal;

import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import es.zaltaren.sdk.communication.CommunicationManager;
import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.model.URL;
import es.zaltaren.sdk.model.organization.OrganizationTheme;
import es.zaltaren.sdk.model.organization.ThemeColors;

public class ThemeLoader {

    public final CommunicationManager communicationManager;
    public final ThemePreferences themeStore;
    public final PicassoLoader logoLoader;
    /**
     * Null when the store holds no theme, and again after clear.
     */
    @Nullable
    public AppTheme theme;

    public ThemeLoader(CommunicationManager communicationManager, ThemePreferences themeStore, PicassoLoader logoLoader) {
        this.communicationManager = communicationManager;
        this.themeStore = themeStore;
        this.logoLoader = logoLoader;
    }

    public static ThemeLoader create(CommunicationManager communicationManager, AppPreferences settings) {
        ThemePreferences themeStore = new ThemePreferences(settings);
        PicassoLoader logoLoader = new PicassoLoader();
        ThemeLoader loader = new ThemeLoader(communicationManager, themeStore, logoLoader);
        loader.loadTheme();
        return loader;
    }

    public void loadTheme() {
        // Overwrites the in-memory theme with whatever the store holds, discarding any theme set
        // earlier.
        theme = themeStore.loadTheme();
    }

    @Nullable
    public AppTheme getTheme() {
        return theme;
    }

    public void clear() {
        theme = null;
        themeStore.clearTheme();
    }

    public void fetchTheme(final ThemeCallback callback) {

        communicationManager.fetchOrganizationTheme(new AuthErrorHandler<OrganizationTheme>() {
            @Override
            public void onSuccess(OrganizationTheme organizationTheme) {
                AppTheme appTheme;
                try {
                    appTheme = toTheme(organizationTheme);
                } catch (IllegalArgumentException | IndexOutOfBoundsException | NullPointerException e) {
                    // A colour that is missing or cannot be parsed is an error loading the theme.
                    callback.onError();
                    return;
                }
                // A theme without content is reported as onNoTheme and is neither saved nor
                // applied, so the previous theme stays.
                if (!appTheme.hasTheme()) {
                    callback.onNoTheme();
                } else {
                    setTheme(appTheme);
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(Error error) {
                // Server failures reach the caller as onError, the same outcome as an unparsable
                // colour.
                super.onFailure(error);
                callback.onError();
            }
        });
    }

    @NonNull
    public final AppTheme toTheme(OrganizationTheme organizationTheme) {
        // A missing logo leaves the URL null and missing theme colours leave the colours null; the
        // AppTheme is built either way, and hasTheme decides later whether it counts.
        String url = null;
        URL zaltarenUrl = organizationTheme.getLogo();
        if (zaltarenUrl != null) {
            url = zaltarenUrl.asStringURL();
        }
        AppTheme.ThemeColors coloredTheme = null;
        ThemeColors zaltarenColors = organizationTheme.getThemeColors();
        if (zaltarenColors != null) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, and
            // an index or null pointer exception for an empty or missing one; fetchTheme reports
            // each as an error.
            int primaryColor = Color.parseColor(zaltarenColors.getPrimary());
            int secondaryColor = Color.parseColor(zaltarenColors.getSecondary());
            // Color.parseColor gives packed ARGB ints; for example, "#FF0000" becomes 0xFFFF0000.
            coloredTheme = new AppTheme.ThemeColors(primaryColor, secondaryColor);
        }
        return new AppTheme(url, coloredTheme);
    }

    public final void setTheme(AppTheme appTheme) {
        // The logo load starts and the theme is saved before the field changes, so getTheme
        // returns the new theme only once it is stored.
        loadLogo(appTheme);
        themeStore.saveTheme(appTheme);
        theme = appTheme;
    }

    public final void loadLogo(AppTheme appTheme) {
        String url = appTheme.getLogoUrl();
        // No logo URL means no image load.
        if (url != null) {
            logoLoader.loadImage(url);
        }
    }

    /**
     * Each fetchTheme call ends in one of these three calls, chosen by onSuccess or onFailure.
     */
    public interface ThemeCallback {
        void onSuccess();

        void onError();

        void onNoTheme();
    }
}
