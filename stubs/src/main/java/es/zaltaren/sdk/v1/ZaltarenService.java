// Stand-in for the maker's positioning service (the Android Service a real device runs
// positioning in). Bound, it hands out the ground-truth entry of the positioning engine: the
// points a user marks as where they really are. The device stand-in has no engine to correct, so
// the points are kept (receivedGroundTruth) and accepted only while positioning runs.
// Note: a host must declare it in its manifest; under Robolectric, bindService connects the binder
// set with ShadowApplication.setComponentNameAndServiceForBindService(..., new GroundTruthBinder()).
package es.zaltaren.sdk.v1;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import es.zaltaren.sdk.location.DeviceLocationManager;
import es.zaltaren.sdk.model.location.groundtruth.GroundTruth;
import es.zaltaren.sdk.model.location.groundtruth.GroundTruthEvent;

public class ZaltarenService extends Service {

    private static final List<GroundTruthEvent> received = new ArrayList<>();

    private static final GroundTruth GROUND_TRUTH = event -> {
        if (!DeviceLocationManager.getInstance().isRunning()) {
            return false;
        }
        synchronized (received) {
            received.add(event);
        }
        return true;
    };

    /**
     * The ground-truth points accepted so far, oldest first.
     */
    public static List<GroundTruthEvent> receivedGroundTruth() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new GroundTruthBinder();
    }

    public static class GroundTruthBinder extends Binder {

        public GroundTruth getService() {
            return GROUND_TRUTH;
        }
    }
}
