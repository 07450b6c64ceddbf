/*
 * Supplies one shared Executor that posts each command to a Handler on the main Looper, so
 * commands run later on the main thread in posting order, even when they are submitted from the
 * main thread.
 */
package es.zaltaren.maps.internal;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

public class MainExecutor {

    public static final Executor MAIN_EXECUTOR = new HandlerExecutor();

    public static Executor getMainExecutor() {
        return MAIN_EXECUTOR;
    }

    public static class HandlerExecutor implements Executor {
        public Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@NonNull Runnable command) {
            handler.post(command);
        }
    }
}
