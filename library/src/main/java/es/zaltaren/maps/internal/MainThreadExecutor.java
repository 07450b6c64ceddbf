/*
 * Posts runnables to a handler on the main looper through one shared instance.
 */
package es.zaltaren.maps.internal;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.MainThread;

/**
 * Holds a handler for main Thread tasks.
 */
public class MainThreadExecutor {

    public Handler mainHandler;

    public static final MainThreadExecutor INSTANCE = new MainThreadExecutor();

    public static MainThreadExecutor getInstance() {
        return INSTANCE;
    }

    public MainThreadExecutor() {
        // Binding to the main looper makes posted work run on the main thread, whatever thread
        // created the instance.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @MainThread
    public void post(Runnable operation) {
        mainHandler.post(operation);
    }
}
