// Stand-in for the maker's device helper that watches Wi-Fi while positioning: it listens to the
// system's Wi-Fi state broadcasts and tells its listener when Wi-Fi gets turned off.
package es.zaltaren.commonutils.wifidisablemonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

public class WifiDisablerMonitor {

    public interface OnWifiDisabledListener {
        void onWifiDisabled();
    }

    private final Context context;
    private OnWifiDisabledListener listener;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            OnWifiDisabledListener current = listener;
            if (state == WifiManager.WIFI_STATE_DISABLED && current != null) {
                current.onWifiDisabled();
            }
        }
    };

    private WifiDisablerMonitor(Context context) {
        this.context = context.getApplicationContext();
    }

    public static WifiDisablerMonitor create(Context context) {
        return new WifiDisablerMonitor(context);
    }

    /**
     * Watches until stop; a second start only changes the listener.
     */
    public synchronized void start(OnWifiDisabledListener listener) {
        if (this.listener == null) {
            context.registerReceiver(receiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        }
        this.listener = listener;
    }

    public synchronized void stop() {
        if (listener != null) {
            context.unregisterReceiver(receiver);
            listener = null;
        }
    }
}
