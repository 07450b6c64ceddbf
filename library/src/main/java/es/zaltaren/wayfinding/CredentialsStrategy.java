package es.zaltaren.wayfinding;

import android.content.Context;

import androidx.annotation.VisibleForTesting;

import es.zaltaren.maps.internal.AppPreferences;
import es.zaltaren.maps.internal.AppTheme;
import es.zaltaren.maps.internal.BuildingKey;
import es.zaltaren.maps.internal.CommunicationHolder;
import es.zaltaren.maps.internal.CredentialsLogger;
import es.zaltaren.maps.internal.CredentialsValidator;
import es.zaltaren.maps.internal.DemoCredentialsStrategy;
import es.zaltaren.maps.internal.ExternalCredentialsStrategy;

/**
 * Strategy pattern to determine how to validate and load credentials.
 * <li>Without valid credentials, use {@link CredentialsValidator}</li>
 * <li>With valid credentials and neither dashboard nor organization theme, use {@link DemoCredentialsStrategy}</li>
 * <li>With dashboard or organization theme and a theme in the session, use {@link ExternalCredentialsStrategy}</li>
 * <li>With dashboard or organization theme and no theme in the session, use {@link CredentialsLogger}</li>
 */
public abstract class CredentialsStrategy {

    /**
     * Picks the strategy for this key and runs it. The result arrives through callback.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public static void checkCredentials(BuildingKey key, final Context context,
        final LibrarySettings settings, final Callback callback) {
        CredentialsStrategy strategy =
            CredentialsStrategy.createStrategy(settings, key, AppPreferences.getInstance(context));
        strategy.validateCredentials(key, context, callback);
    }

    public static CredentialsStrategy createStrategy(LibrarySettings settings,
        BuildingKey key, AppPreferences settingsPref) {
        // Order matters. A null or invalid key wins over any theme setting.
        if (key == null || !key.isValid()) {
            return new CredentialsValidator();
        } else if (settings.isUseDashboardTheme() || settingsPref.isUseOrganizationTheme()) {
            AppTheme theme = CommunicationHolder.getInstance().getSession().getTheme();
            // A missing or empty session theme falls back to CredentialsLogger.
            if (theme != null && theme.hasTheme()) {
                return new ExternalCredentialsStrategy();
            }
            return new CredentialsLogger();
        } else {
            return new DemoCredentialsStrategy();
        }
    }

    public static final String TAG = "CredentialsStrategy";

    /**
     * Validates the given credentials.
     *
     * @param callback to notify validation result
     */
    public abstract void validateCredentials(BuildingKey demoCredentials, Context context,
        Callback callback);

    /**
     * Result of {@link #validateCredentials(BuildingKey, Context, Callback)}.
     */
    public interface Callback {
        void onCredentialsSuccess();

        void onCredentialsError(int failureReason);
    }
}
