package es.zaltaren.maps.internal;

import android.app.Application;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Forwards app events to an analytics implementation. The hooks of this class do nothing;
 * subclasses may override them.
 */
public class Analytics {

    public static Analytics instance;
    public static boolean enabled = true;

    /**
     * A null implementation falls back to this no-op base class. Each call replaces the instance
     * and starts it.
     */
    public static void init(Application application, boolean enabled, @Nullable Analytics firebaseAnalytics) {
        Analytics.enabled = enabled;
        if (firebaseAnalytics == null) {
            firebaseAnalytics = new Analytics();
        }
        instance = firebaseAnalytics;
        instance.start(application);
    }

    /**
     * Log an app event
     */
    public static void logEvent(String name) {
        if (!enabled) return;
        logEventWithParams(name, null);
    }

    /**
     * Log an app event with params
     */
    public static void logEventWithParams(String name, Map<String,String> params) {
        if(instance == null) return;
        if (!enabled) return;
        if (params == null) {
            instance.logError(name);
        }
        else {
            instance.recordEvent(name, params);
            instance.recordEventWithData(name, params);
        }
    }

    /**
     * Log an app screen view event
     */
    public static void trackScreenView(String screenName) {
        // Does nothing before init has run.
        if(instance == null) return;
        instance.trackScreen(screenName);
    }

    /**
     * Stop tracking screens
     */
    public static void stopTracking() {
        if(instance == null) return;
        instance.stopSession();
    }

    /**
     * The hooks below are no-ops here, meant for subclasses.
     */
    public void start(Application application) {

    }

    public void trackScreen(String screenName) {

    }

    public void stopSession() {

    }

    public void logError(String name) {

    }

    public void recordEvent(String name, Map<String,String> params) {

    }

    public void recordEventWithData(String name, Map<String,String> params) {

    }
}
