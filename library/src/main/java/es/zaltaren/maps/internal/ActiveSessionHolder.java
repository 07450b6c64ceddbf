/*
 * Holds a single static, nullable Refreshable that any caller can read or replace, and
 * setSession(null) clears it.
 */
package es.zaltaren.maps.internal;

import org.jetbrains.annotations.Nullable;

public final class ActiveSessionHolder {

    @Nullable
    public static Refreshable session = null;

    @Nullable
    public static final Refreshable getSession() {
        return session;
    }

    public static final void setSession(@Nullable Refreshable refreshable) {
        session = refreshable;
    }

    static {
        new ActiveSessionHolder();
    }
}
