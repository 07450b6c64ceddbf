/*
 * Wraps an Executor and a Handler so that work can start off the handler's thread with execute and
 * its results can return with post, in posting order. Neither method waits for the task. Both
 * fields are public, so callers may also use them directly.
 */
package es.zaltaren.maps.internal;

import android.os.Handler;

import java.util.concurrent.Executor;

/**
 * Runs tasks either in the background or on the thread of its handler, normally the main thread.
 */
public class TaskRunner {

    public final Executor background;
    public final Handler handler;

    public TaskRunner(Executor background, Handler handler) {
        this.background = background;
        this.handler = handler;
    }

    /**
     * Runs the task on a background thread.
     */
    public void execute(Runnable task) {
        background.execute(task);
    }

    /**
     * Queues the task on the handler's thread, after the tasks already queued there.
     */
    public void post(Runnable task) {
        handler.post(task);
    }
}
