/*
 * Listens on the app-local broadcast channel for the internal action and copies the status extras
 * it carries into the static MapSdkState: either the message type, or the indoor/outdoor state
 * together with the satellite count and average SNR. The receiver is registered once in the
 * constructor and no reference to it is kept.
 */
package es.zaltaren.maps.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Registers a local broadcast receiver on construction that copies internal status extras into
 * MapSdkState.
 */
public class InternalBroadcastReceiver {

    public static final String TAG = "n5";

    public static String getTag() {
        return TAG;
    }

    public InternalBroadcastReceiver(Context context) {
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action is checked again although the filter admits only this action; a null
                // intent goes to the else branch.
                if (intent != null && intent.getAction().equals("es.zaltaren.sdk.internal.ACTION_INTERNAL")) {
                    getTag();
                    new StringBuilder().append("onReceive: intent with extras: ").append(intent.getExtras());
                    // A message-type extra takes precedence, so when it is present any
                    // indoor/outdoor extras in the same intent are ignored.
                    if (intent.hasExtra("es.zaltaren.sdk.internal.EXTRA_MESSAGE_TYPE")) {
                        MapSdkState.setMessageType(intent.getStringExtra("es.zaltaren.sdk.internal.EXTRA_MESSAGE_TYPE"));
                    } else if (intent.hasExtra("es.zaltaren.sdk.internal.EXTRA_INDOOR_OUTDOOR")) {
                        MapSdkState.setIndoorOutdoor(intent.getStringExtra("es.zaltaren.sdk.internal.EXTRA_INDOOR_OUTDOOR"));
                        // When these extras are absent, -1 satellites and -1.0 SNR are written, so
                        // readers of MapSdkState see -1 rather than the previous value.
                        MapSdkState.setNumSatellites(intent.getIntExtra("es.zaltaren.sdk.internal.EXTRA_NUM_SATELLITES", -1));
                        MapSdkState.setAverageSnr(intent.getFloatExtra("es.zaltaren.sdk.internal.EXTRA_AVERAGE_SNR", -1.0F));
                    }
                } else {
                    getTag();
                    new StringBuilder().append("onReceive: invalid intent received: ").append(intent);
                }
            }
        }, new IntentFilter("es.zaltaren.sdk.internal.ACTION_INTERNAL"));
    }

}
