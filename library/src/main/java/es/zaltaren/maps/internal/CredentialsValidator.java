/*
 * Validates credentials in two steps: the map for the given building key is loaded first, and only
 * if that succeeds is the session's theme fetched. A map load failure passes its own reason code
 * through. Theme outcomes become success, code 4 on a fetch error, or code 3 when no theme exists.
 */
package es.zaltaren.maps.internal;

import android.content.Context;

import es.zaltaren.wayfinding.CredentialsStrategy;

public class CredentialsValidator extends CredentialsStrategy {

    @Override
    public void validateCredentials(BuildingKey response, Context context, final CredentialsStrategy.Callback callback) {
        new MapLoader(context, response).loadMap(new MapLoader.LoadCallback() {
            @Override
            public void onSuccess() {
                runRemoteCheck(callback);
            }

            @Override
            public void onError(int reason) {
                new StringBuilder()
                    .append("Error checking credentials, error code is ")
                    .append(reason);

                // The loader's reason code reaches the caller unchanged, unlike the fixed codes
                // used for theme failures.
                callback.onCredentialsError(reason);
            }
        });
    }

    public final void runRemoteCheck(final CredentialsStrategy.Callback result) {
        CommunicationHolder.getInstance()
            .getSession()
            .fetchTheme(new ThemeLoader.ThemeCallback() {
                @Override
                public void onSuccess() {
                    result.onCredentialsSuccess();
                }

                @Override
                public void onError() {
                    result.onCredentialsError(4);
                }

                @Override
                public void onNoTheme() {
                    result.onCredentialsError(3);
                }
            });
    }
}
