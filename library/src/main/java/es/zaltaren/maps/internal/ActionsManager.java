/*
 * The six bind overloads differ only in how readiness is computed: presenter alone, presenter and
 * map, or presenter, map and building. All of them funnel into bindWhen, which keeps pending keyed
 * by the interface's class. For example, bind(X, null, cb) queues cb. A later bind(X, p, map) with
 * both values non-null then removes the queue and calls cb.onSuccess(p).
 */
package es.zaltaren.maps.internal;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands each actions interface to the callbacks that asked for it. A callback waits, queued by
 * interface, until that interface's presenter exists, together with the map and the current
 * building where the bind passes them. A bind without a callback delivers the queued ones once
 * everything is there; MapsFragment does that on map ready and on every active building change.
 * Queued callbacks are delivered in the order they were bound, each once.
 */
public class ActionsManager {

    /**
     * Keyed by interface class. A bind that is not ready leaves an entry, possibly an empty list,
     * until a ready bind for the same class removes it.
     */
    public final Map<Class<?>, List<Callback<?>>> pending = new HashMap<>();

    public <T> void bind(Class<T> type, @Nullable T presenter) {
        bindWhen(presenter != null, type, presenter, null);
    }

    public <T> void bind(Class<T> type, @Nullable T presenter, @Nullable Callback<T> callback) {
        bindWhen(presenter != null, type, presenter, callback);
    }

    public <T> void bind(Class<T> type, @Nullable T presenter, @Nullable GoogleMap map) {
        bindWhen(presenter != null && map != null, type, presenter, null);
    }

    public <T> void bind(Class<T> type, @Nullable T presenter, @Nullable Callback<T> callback, @Nullable GoogleMap map) {
        bindWhen(presenter != null && map != null, type, presenter, callback);
    }

    public <T> void bind(Class<T> type, @Nullable T presenter, @Nullable GoogleMap map, @Nullable BuildingState building) {
        bindWhen(presenter != null && map != null && building != null, type, presenter, null);
    }

    public <T> void bind(Class<T> type, @Nullable T presenter, @Nullable Callback<T> callback, @Nullable GoogleMap map, @Nullable BuildingState building) {
        bindWhen(presenter != null && map != null && building != null, type, presenter, callback);
    }

    /**
     * The queue is taken out before delivery, so a callback that binds again while it runs starts
     * a new queue instead of changing this one.
     */
    @SuppressWarnings("unchecked")
    public final <T> void bindWhen(boolean ready, Class<T> type, @Nullable T presenter, @Nullable Callback<T> callback) {
        List<Callback<?>> queue = pending.get(type);
        if (queue == null) {
            queue = new ArrayList<>();
            pending.put(type, queue);
        }
        // The callback is queued even when the bind is ready, so it is delivered in the same loop,
        // after the ones already waiting.
        if (callback != null) {
            queue.add(callback);
        }
        if (!ready) {
            return;
        }
        pending.remove(type);
        // The unchecked cast holds because every callback in this queue was added through a bind
        // typed on the same class.
        for (Callback<?> waiting : queue) {
            ((Callback<T>) waiting).onSuccess(presenter);
        }
    }
}
