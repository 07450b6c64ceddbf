/*
 * Reuses DemoCredentialsStrategy's login unchanged and replaces only the background step.
 */
package es.zaltaren.maps.internal;

import android.content.Context;

import androidx.annotation.Nullable;

/**
 * Strategy for valid credentials when a theme is wanted and the session already holds one. The
 * login is the same as DemoCredentialsStrategy's; the held theme is then refreshed from the server
 * in the background.
 */
public class ExternalCredentialsStrategy extends DemoCredentialsStrategy {

    @Override
    public void checkCredentialsInBackground(BuildingKey credentials, Context context, @Nullable Callback callback) {
        // The credentials, context and callback are not passed on, so the callback gets no answer
        // from this method.
        checkRemoteCredentials();
    }
}
