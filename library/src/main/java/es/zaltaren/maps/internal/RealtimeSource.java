/*
 * Implements RealTimeView from stored preferences and ignores which Mode is asked, so every mode
 * gets the real-time answer.
 */
package es.zaltaren.maps.internal;

import android.content.Context;

import es.zaltaren.sdk.location.LocationRequest;

/**
 * Reads the real-time mode from the app preferences: real time is off (1) when the real-time
 * update interval is NEVER, and on (0) otherwise. The preference is read on every call.
 */
public class RealtimeSource implements RealTimeView {

    public final Context context;

    public RealtimeSource(Context context) {
        this.context = context;
    }

    @Override
    public int getMode(Mode mode) {
        // AppPreferences.create is called on every call, so the current value of the preference is
        // read each time.
        LocationRequest.RealtimeUpdateInterval interval = AppPreferences.create(context).getRealtimeUpdateInterval();
        // NEVER gives 1, and any other interval gives 0.
        return interval == LocationRequest.RealtimeUpdateInterval.NEVER ? 1 : 0;
    }
}
