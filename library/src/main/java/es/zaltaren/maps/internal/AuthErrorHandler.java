package es.zaltaren.maps.internal;

import es.zaltaren.sdk.utils.Handler;

import org.jetbrains.annotations.Nullable;

/**
 * A convenience handler that checks for the error code 402 returned by the api
 * and refreshes the active session.
 *
 * @param <T> the type of the model.
 */
public abstract class AuthErrorHandler<T> implements Handler<T> {

    @Override
    public void onFailure(@Nullable es.zaltaren.sdk.error.Error error) {
        // Only error code 402 refreshes the session, and only if one is held. Other failures are
        // ignored, and subclasses supply onSuccess.
        boolean expiredConsumption = error != null && error.getCode() == 402;
        if (expiredConsumption) {
            Refreshable session = ActiveSessionHolder.getSession();
            if (session != null) {
                session.refresh();
            }
        }
    }
}
