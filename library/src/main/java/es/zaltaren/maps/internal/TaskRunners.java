/*
 * Every create call makes a new main-looper Handler but reuses the same pool, so all runners share
 * its threads.
 */
package es.zaltaren.maps.internal;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Creates task runners. They share one background pool, whose idle threads end after a minute,
 * and post to the main thread.
 */
public final class TaskRunners {

    /**
     * Created when the class loads; threads are made on demand, and no method here shuts the pool
     * down.
     */
    public static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    private TaskRunners() {
    }

    public static TaskRunner create() {
        return new TaskRunner(BACKGROUND, new Handler(Looper.getMainLooper()));
    }
}
