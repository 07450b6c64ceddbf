/*
 * Keeps the latest status values in public static fields, so every caller in the process reads and
 * writes one shared copy, with no synchronization. The setters and getters touch only these
 * fields. init creates at most one InternalBroadcastReceiver, for the first context it is given.
 */
package es.zaltaren.maps.internal;

import android.content.Context;

import androidx.annotation.Nullable;

/**
 * Process-wide store of the SDK's internal status broadcasts: the message type, indoor/outdoor,
 * satellite count and average SNR. init registers the receiver that fills it; reset forgets the
 * values. A satellite count of -1 and an SNR of -1 mean unknown.
 */
public class MapSdkState {

    @Nullable
    public static InternalBroadcastReceiver receiver;
    public static String messageType = "";
    public static String indoorOutdoor = "";
    public static int numSatellites = -1;
    public static float averageSnr = -1f;

    /**
     * Registers the receiver once; later calls keep the first one.
     */
    public static void init(Context context) {
        // A later context is ignored while the receiver exists. reset does not clear the receiver,
        // so calling init after reset keeps the old one.
        if (receiver == null) {
            receiver = new InternalBroadcastReceiver(context);
        }
    }

    public static void setMessageType(String type) {
        messageType = type;
    }

    public static void setIndoorOutdoor(String value) {
        indoorOutdoor = value;
    }

    public static void setNumSatellites(int count) {
        numSatellites = count;
    }

    public static void setAverageSnr(float snr) {
        averageSnr = snr;
    }

    /**
     * The average SNR, or -1 when unknown.
     */
    public static float getAverageSnr() {
        return averageSnr;
    }

    /**
     * The last message type, or "" when none arrived.
     */
    public static String getMessageType() {
        return messageType;
    }

    public static void reset() {
        messageType = "";
        indoorOutdoor = "";
        numSatellites = -1;
        averageSnr = -1f;
    }
}
