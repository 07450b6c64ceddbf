// Stand-in for the maker's positioning SDK: polls the dashboard server for the positions of the
// devices in a building (api/v1/realtime/building/<id> under the dashboard URL, the same body the
// raw HttpRequestExecutor answers). The first poll runs as soon as the main looper runs, then one
// every pollTimeMs until removeRealTimeUpdates; each answer goes to the listener on the main looper.
package es.zaltaren.sdk.realtime;

import java.io.IOException;

import es.zaltaren.sdk.communication.DashboardServer;

public class RealTimeManager {

    private Runnable poll;

    public synchronized void requestRealTimeUpdates(final RealTimeRequest request, final RealTimeListener listener) {
        removeRealTimeUpdates();
        final String buildingIdentifier = request.getBuilding().getIdentifier();
        poll = new Runnable() {
            @Override
            public void run() {
                synchronized (RealTimeManager.this) {
                    if (poll != this) {
                        return;
                    }
                    DashboardServer.postDelayed(this, request.getPollTimeMs());
                }
                try {
                    listener.onUserLocations(DashboardServer.realTimeData(buildingIdentifier));
                } catch (IOException e) {
                    listener.onError(DashboardServer.toError(e));
                }
            }
        };
        DashboardServer.post(poll);
    }

    public synchronized void removeRealTimeUpdates() {
        if (poll != null) {
            DashboardServer.cancel(poll);
            poll = null;
        }
    }
}
