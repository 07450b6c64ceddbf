package es.zaltaren.maps.internal;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import es.zaltaren.sdk.model.location.groundtruth.GroundTruth;
import es.zaltaren.sdk.model.location.groundtruth.GroundTruthEvent;
import es.zaltaren.sdk.v1.ZaltarenService;

/**
 * Binds to the Zaltaren service to get its GroundTruth, and hands out a no-op ground truth while no
 * binding is live.
 */
public class GroundTruthConnector {

    public final String tag = GroundTruthConnector.class.getSimpleName();

    public boolean bound = false;
    // True from bindService until unbindService, whether or not the connection has arrived.
    public boolean bindRequested = false;
    public Activity activity;
    public GroundTruth groundTruth;

    public ServiceConnection connection = new ServiceConnection() {
        @Override public void onServiceConnected(ComponentName name, IBinder service) {
            // bound to zaltaren location service
            ZaltarenService.GroundTruthBinder binder = (ZaltarenService.GroundTruthBinder) service;
            groundTruth = binder.getService();
            // bound becomes true only when the connection arrives, not when bind() is called.
            bound = true;
        }

        @Override public void onServiceDisconnected(ComponentName name) {
            bound = false;
        }
    };

    public GroundTruthConnector(Activity activity) {
        this.activity = activity;
    }

    public void bind() {
        // Binds only when global positioning is off and no binding is held yet.
        if (!AppPreferences.getInstance(activity).isGlobalPositioningEnabled() && !bindRequested) {
            Intent intent = new Intent(activity, ZaltarenService.class);
            activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            bindRequested = true;
        }
    }

    public void unbind() {
        // Releases a binding even before its connection arrives; a second unbind has no effect.
        if (bindRequested) {
            activity.unbindService(connection);
            bindRequested = false;
            bound = false;
        }
    }

    public GroundTruth getGroundTruth() {
        if (bound)
            return groundTruth;
        else
            // not bound: a ground truth that ignores every event
            return (GroundTruthEvent groundTruthEvent) -> false;
    }
}
