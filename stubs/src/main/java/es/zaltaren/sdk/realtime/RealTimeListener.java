// Stand-in for the maker's positioning SDK: what real-time polling reports.
package es.zaltaren.sdk.realtime;

import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.model.realtime.RealTimeData;

public interface RealTimeListener {

    void onUserLocations(RealTimeData realTimeData);

    void onError(Error error);
}
