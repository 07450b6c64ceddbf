/*
 * Receiver of each raw batch of real-time data.
 */
package es.zaltaren.maps.internal;

import es.zaltaren.sdk.model.realtime.RealTimeData;

public interface RealTimeDataListener {
    void onRealTimeData(RealTimeData data);
}
