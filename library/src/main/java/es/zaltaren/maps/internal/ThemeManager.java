/*
 * Hands the current theme to a listener. prepareCurrentTheme builds a manager with the current
 * session as its theme loader. prepare calls the listener only when both the loader and its theme
 * are non-null, and otherwise returns quietly.
 */
package es.zaltaren.maps.internal;

public class ThemeManager {
    public final ThemeLoader themeLoader;

    public ThemeManager(ThemeLoader themeLoader) {
        this.themeLoader = themeLoader;
    }

    public interface ThemeListener {
        void prepareTheme(AppTheme theme);
    }

    public static void prepareCurrentTheme(ThemeListener callback) {
        new ThemeManager(CommunicationHolder.getInstance().getSession()).prepare(callback);
    }

    public void prepare(ThemeListener callback) {
        if (themeLoader == null) {
            return;
        }
        AppTheme appTheme = themeLoader.getTheme();
        if (appTheme == null) {
            return;
        }
        callback.prepareTheme(appTheme);
    }
}
