/*
 * Switches the active map to the building given by a BuildingKey. The key must be non-null and
 * valid, and RouteStateHolder must judge its credentials valid; otherwise error 2 is reported and
 * no login is attempted. After that, LoginHelper logs in. On success the building repository is
 * cleared, the key's credentials are saved and success is reported. Login errors are passed on
 * with their own code.
 */
package es.zaltaren.maps.internal;

import android.content.Context;

import androidx.annotation.NonNull;

public class MapLoader {
    public Context context;
    public BuildingKey mapInfo;

    public MapLoader(@NonNull Context context,
            @NonNull BuildingKey mapInfo) {
        this.mapInfo = mapInfo;
        this.context = context;
    }

    public void loadMap(final MapLoader.LoadCallback callback) {
        if (mapInfo == null || !mapInfo.isValid()) {
            callback.onError(2);
            return;
        }

        boolean areCredentialsExpired = !new RouteStateHolder(mapInfo).isValid();
        if (areCredentialsExpired) {
            callback.onError(2);
            return;
        }

        LoginHelper loginHelper = new LoginHelper(context, false);
        loginHelper.login(new LoginHelper.LoginCallback() {
            @Override public void onSuccess() {
                // Clear the repository
                BuildingRepository.getInstance().clear();

                //Save the new Map Info
                new CredentialsSaver(mapInfo).saveCredentials(context);
                callback.onSuccess();
            }

            @Override public void onError(int errorCode) {
                callback.onError(errorCode);
            }
        });
    }

    /**
     * Adds nothing to the login callback, so onSuccess and onError have the same meaning as for a
     * login.
     */
    public interface LoadCallback extends LoginHelper.LoginCallback {
    }
}
