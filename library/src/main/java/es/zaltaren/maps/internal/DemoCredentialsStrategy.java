/*
 * Checks credentials by running MapLoader's login and turning its outcome into
 * BaseCredentialsStrategy's messages, error handling and the optional Callback.
 */
package es.zaltaren.maps.internal;

import android.content.Context;

import androidx.annotation.Nullable;

/**
 * Strategy for valid credentials when no theme is used. The credentials succeed only after the
 * login of MapLoader has passed (validity, expiry and the server's check, with 402 for an expired
 * licence). Every failure is reported with its code, after the logout that
 * notifyCredentialsError runs for all codes but 1.
 */
public class DemoCredentialsStrategy extends BaseCredentialsStrategy {

    @Override
    public void checkCredentials(BuildingKey credentials, final Context context, @Nullable final Callback callback) {
        new MapLoader(context, credentials).loadMap(new MapLoader.LoadCallback() {
            @Override
            public void onSuccess() {
                // The success message comes first, then onLoggedIn decides whether the callback
                // hears of success. A subclass that overrides onLoggedIn can run more steps before
                // it does.
                successMessage();
                onLoggedIn(callback);
            }

            @Override
            public void onError(int errorCode) {
                failureMessage();
                // notifyCredentialsError runs before the callback. When the callback receives the
                // code, the logout has therefore already happened for every code but 1.
                notifyCredentialsError(context, errorCode);
                if (callback != null) {
                    callback.onCredentialsError(errorCode);
                }
            }
        });
    }

    /**
     * Runs once the login has passed. Here nothing else is needed, so the credentials succeed.
     */
    public void onLoggedIn(@Nullable Callback callback) {
        if (callback != null) {
            callback.onCredentialsSuccess();
        }
    }

    /**
     * No theme is used, so nothing is left to check in the background.
     */
    @Override
    public void checkCredentialsInBackground(BuildingKey credentials, Context context, @Nullable Callback callback) {
    }
}
