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
        // Binds only when global positioning is off and no connection is held yet.
        if (!AppPreferences.getInstance(activity).isGlobalPositioningEnabled() && !bound) {
            Intent intent = new Intent(activity, ZaltarenService.class);
            activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    public void unbind() {
        // Does nothing unless connected, so a second unbind, or one before the connection arrives,
        // has no effect.
        if (bound) {
            activity.unbindService(connection);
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
