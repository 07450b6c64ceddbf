/*
 * Keeps one active callback per action type in a shared, lazily created instance. Registering a
 * callback for a type cancels the one already held for that type, then starts and stores the new
 * one. Unregistering removes the stored callback and tells it the action concluded.
 */
package es.zaltaren.maps.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import es.zaltaren.wayfinding.actions.ActionType;
import es.zaltaren.wayfinding.actions.ActionsCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ActionCallbackRegistry {

    public static ActionCallbackRegistry instance;
    public final Map<ActionType, ActionsCallback> callbacks = new ConcurrentHashMap<>();

    public static ActionCallbackRegistry getInstance() {
        if (instance == null) {
            instance = new ActionCallbackRegistry();
        }
        return instance;
    }

    /**
     * A null callback leaves the registry and any callback already stored for that type untouched.
     */
    public void register(@NonNull ActionType action, @Nullable ActionsCallback callback) {
        if (callback == null) {
            return;
        }
        ActionsCallback toCancel = callbacks.get(action);
        if (toCancel != null) {
            toCancel.onActionCanceled();
            new StringBuilder().append("Previous action ").append(toCancel).append(" canceled.");
        }
        // The replaced callback hears of its cancellation before the new one starts and takes its
        // place in the map.
        callback.onActionStarted();
        callbacks.put(action, callback);
    }

    public void unregister(@NonNull ActionType action) {
        if (callbacks.get(action) == null) {
            return;
        }
        // Only a callback still present when it is removed gets concluded, so an unknown type does
        // nothing.
        ActionsCallback callback = callbacks.remove(action);
        if (callback != null) {
            callback.onActionConcluded();
        }
    }
}
