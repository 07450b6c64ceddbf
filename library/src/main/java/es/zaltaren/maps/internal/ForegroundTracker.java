/*
 * Turns activity lifecycle callbacks into application-level foreground and background events for
 * registered ForegroundListener objects. A resume that follows a background state calls
 * onForeground at once. A pause only schedules a check 500 ms later, which calls onBackground if
 * no activity has resumed by then, so switching between activities produces no events. getInstance
 * creates the tracker and registers it with the Application on its first call. The inForeground
 * and isPaused flags carry state between the callbacks and the delayed check.
 */
package es.zaltaren.maps.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = ForegroundTracker.class.getName();
    public boolean inForeground = false;
    public boolean isPaused = true;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the tracker, so
     * the delayed check runs on that thread.
     */
    public Handler handler = new Handler();
    public List<ForegroundListener> listeners = new CopyOnWriteArrayList<>();
    public Runnable checkTask;
    public static ForegroundTracker instance = null;

    /**
     * Only the first call registers with its Application; later calls return the existing tracker
     * and ignore the argument.
     */
    public static ForegroundTracker getInstance(Application application) {
        if (null == instance) {
            instance = new ForegroundTracker();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    /**
     * Registers a listener for foreground and background changes.
     *
     * @param listener the listener to notify
     */
    public void addListener(ForegroundListener listener) {
        // Avoid adding reference that are already there
        if (listeners.contains(listener)) return;
        listeners.add(listener);
    }

    public void removeListener(ForegroundListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        isPaused = false;
        boolean wasInBackground = !inForeground;
        inForeground = true;
        if (null != checkTask) {
            // Cancels a pending background check, so a pause followed by a resume within 500 ms
            // never reports onBackground.
            handler.removeCallbacks(checkTask);
        }

        if (wasInBackground) {
            for (ForegroundListener listener : listeners) {
                try {
                    // An exception from one listener is swallowed so the remaining listeners are
                    // still notified.
                    listener.onForeground();
                } catch (Exception exc) {
                }
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        isPaused = true;
        if (null != checkTask) {
            handler.removeCallbacks(checkTask);
        }

        // Report background only if no activity resumes within the delay
        handler.postDelayed(checkTask = () -> {
            // Example: activity A pauses at 0 ms and B resumes at 200 ms, which clears isPaused
            // and removes this task; if nothing resumes, at 500 ms both flags hold and
            // onBackground fires once.
            if (inForeground && isPaused) {
                inForeground = false;
                for (ForegroundListener listener : listeners) {
                    try {
                        listener.onBackground();
                    } catch (Exception exc) {
                    }
                }
            }
        }, 500);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public interface ForegroundListener {
        void onForeground();

        void onBackground();
    }
}
