/*
 * Only the step after login differs from DemoCredentialsStrategy. onLoggedIn waits for the
 * session's theme fetch and answers through exactly one of its three branches.
 */
package es.zaltaren.maps.internal;

import androidx.annotation.Nullable;

/**
 * Strategy for valid credentials when a theme is wanted but the session holds none. After the
 * same login as DemoCredentialsStrategy's, the organization theme is fetched, and the credentials
 * succeed only when it arrives: a failed fetch reports code 4 and a missing theme code 3, as
 * CredentialsValidator does.
 */
public class CredentialsLogger extends DemoCredentialsStrategy {

    @Override
    public void onLoggedIn(@Nullable final Callback callback) {
        // Each branch shows its message before answering. A null callback still gets the message
        // but no answer.
        CommunicationHolder.getInstance().getSession().fetchTheme(new ThemeLoader.ThemeCallback() {
            @Override
            public void onSuccess() {
                okMessage();
                if (callback != null) {
                    callback.onCredentialsSuccess();
                }
            }

            @Override
            public void onError() {
                notOkMessage();
                if (callback != null) {
                    callback.onCredentialsError(4);
                }
            }

            @Override
            public void onNoTheme() {
                errorMessage();
                if (callback != null) {
                    callback.onCredentialsError(3);
                }
            }
        });
    }
}
