/*
 * Validates building credentials: validateCredentials saves them, runs the subclass's synchronous
 * check, then queues the subclass's background check on a task runner. Subclasses can verify
 * remotely in two ways: by fetching a theme through the shared session, or by loading the map
 * through MapLoader. A MapLoader error may log the user out and may report the code to the
 * optional callback. The static forwarders let code that holds a strategy reference trigger the
 * same error handling.
 */
package es.zaltaren.maps.internal;

import android.content.Context;

import androidx.annotation.Nullable;

import es.zaltaren.wayfinding.CredentialsStrategy;

public abstract class BaseCredentialsStrategy extends CredentialsStrategy {
    @Override
    public void validateCredentials(final BuildingKey credentials, final Context context,
                                    @Nullable final Callback callback) {
        // Saving comes first, before the synchronous check and before the background task is
        // queued.
        new CredentialsSaver(credentials).saveCredentials(context);
        checkCredentials(credentials, context, callback);
        // The background check runs as a runner task after checkCredentials has returned, with the
        // same credentials, context and possibly null callback.
        TaskRunners.create()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        checkCredentialsInBackground(credentials, context, callback);
                    }
                });
    }

    public void checkRemoteCredentials() {
        CommunicationHolder.getInstance().getSession().fetchTheme(new ThemeLoader.ThemeCallback() {
            @Override
            public void onSuccess() {
                okMessage();
            }

            @Override
            public void onError() {
                notOkMessage();
            }

            @Override
            public void onNoTheme() {
                errorMessage();
            }
        });
    }

    /**
     * Only the error path uses the callback; a null callback still gets the logout handling from
     * notifyCredentialsError.
     */
    public void checkCredentialsWithLoader(BuildingKey credentials, Context context, @Nullable Callback callback) {
        new MapLoader(context, credentials).loadMap(new MapLoader.LoadCallback() {
            @Override
            public void onSuccess() {
                successMessage();
            }

            @Override
            public void onError(int errorCode) {
                failureMessage();
                new StringBuilder().append("Error checking credentials, error code is ").append(errorCode);
                // The logout decision runs before the callback hears of the error.
                notifyCredentialsError(context, errorCode);
                if (callback != null){
                    reportCredentialsError(errorCode, callback);
                }
            }
        });
    }

    public abstract void checkCredentials(BuildingKey credentials, Context context, Callback callback);
    public abstract void checkCredentialsInBackground(BuildingKey credentials, Context context, Callback callback);

    /**
     * Each message method returns CredentialsStrategy.TAG, whatever the outcome.
     */
    public static String notOkMessage() {
        return CredentialsStrategy.TAG;
    }

    public static String okMessage() {
        return CredentialsStrategy.TAG;
    }

    public static String errorMessage() {
        return CredentialsStrategy.TAG;
    }

    public static String failureMessage() {
        return CredentialsStrategy.TAG;
    }

    public static String successMessage() {
        return CredentialsStrategy.TAG;
    }

    /**
     * Static forwarders to the instance methods of the given strategy, which must be non-null.
     */
    public static void notifyCredentialsErrorFor(BaseCredentialsStrategy strategy, Context context, int errorCode) {
        strategy.notifyCredentialsError(context, errorCode);
    }

    public static void reportCredentialsErrorFor(BaseCredentialsStrategy strategy, int errorCode, Callback callback) {
        strategy.reportCredentialsError(errorCode, callback);
    }

    /**
     * Any code other than 1 logs out through LogoutHandler, e.g. code 1 keeps the session while 0
     * or 2 logs out.
     */
    public final void notifyCredentialsError(Context context, int errorCode) {
        if(errorCode != 1) {
            new LogoutHandler(BuildingRepository.getInstance()).logout(context);
        }
    }

    /**
     * Only code 0 reaches the callback, so code 0 both logs out and is reported, while code 2 logs
     * out silently; callback must be non-null here.
     */
    public final void reportCredentialsError(int errorCode, Callback callback) {
        if(errorCode == 0) {
            callback.onCredentialsError(errorCode);
        }
    }
}
