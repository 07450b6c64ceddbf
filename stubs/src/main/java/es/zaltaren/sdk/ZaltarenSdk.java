// Stand-in for the maker's positioning SDK: its static entry point. It keeps the shared
// configuration (dashboard URL, cache age, external locations) and hands out one instance of each
// manager; the managers read the dashboard server (a folder under the dashboard URL) and play the
// device stand-in's positions.
package es.zaltaren.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import es.zaltaren.sdk.communication.CommunicationManager;
import es.zaltaren.sdk.directions.DirectionsManager;
import es.zaltaren.sdk.location.DeviceLocationManager;
import es.zaltaren.sdk.location.LocationManager;
import es.zaltaren.sdk.navigation.NavigationManager;
import es.zaltaren.sdk.realtime.RealTimeManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class ZaltarenSdk {

    private static Context context;
    private static final Configuration configuration = new Configuration();
    private static final Map<String, String> debugOptions = new HashMap<>();
    private static CommunicationManager communicationManager;
    private static RealTimeManager realTimeManager;
    private static String deviceId;

    private ZaltarenSdk() {
    }

    /**
     * Keeps the application context; every other call may come after this one.
     */
    public static synchronized void init(Context context) {
        ZaltarenSdk.context = context.getApplicationContext();
    }

    /**
     * The application context given to {@link #init(Context)}, or null before it.
     */
    public static Context getContext() {
        return context;
    }

    public static Configuration configuration() {
        return configuration;
    }

    public static synchronized CommunicationManager communicationManager() {
        if (communicationManager == null) {
            communicationManager = new CommunicationManager();
        }
        return communicationManager;
    }

    public static LocationManager locationManager() {
        return DeviceLocationManager.getInstance();
    }

    public static DirectionsManager directionsManager() {
        return DirectionsManager.getInstance();
    }

    public static NavigationManager navigationManager() {
        return NavigationManager.getInstance();
    }

    public static synchronized RealTimeManager realtimeManager() {
        if (realTimeManager == null) {
            realTimeManager = new RealTimeManager();
        }
        return realTimeManager;
    }

    /**
     * A random id made once per install and kept in the SDK's preferences; the same id stays in
     * memory when no context was given yet.
     */
    public static synchronized String getDeviceID() {
        if (deviceId == null) {
            SharedPreferences prefs = context != null
                    ? context.getSharedPreferences("es.zaltaren.sdk", Context.MODE_PRIVATE) : null;
            deviceId = prefs != null ? prefs.getString("device_id", null) : null;
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                if (prefs != null) {
                    prefs.edit().putString("device_id", deviceId).apply();
                }
            }
        }
        return deviceId;
    }

    /**
     * Only kept: the stand-in has no positioning server to point elsewhere.
     */
    public static synchronized void setDebugOption(String key, String value) {
        debugOptions.put(key, value);
    }

    /**
     * The settings the host sets before using the managers.
     */
    public static final class Configuration {

        private volatile String dashboardURL;
        private volatile boolean useRemoteConfig;
        private volatile long cacheMaxAgeMs;
        private volatile boolean useExternalLocations;
        private final String emailAccount = "";

        Configuration() {
        }

        public void setDashboardURL(String dashboardURL) {
            this.dashboardURL = dashboardURL;
        }

        public String getDashboardURL() {
            return dashboardURL;
        }

        public void setUseRemoteConfig(boolean useRemoteConfig) {
            this.useRemoteConfig = useRemoteConfig;
        }

        /**
         * How long a file read from the server is reused before it is read again.
         */
        public void setCacheMaxAge(long amount, TimeUnit unit) {
            this.cacheMaxAgeMs = unit.toMillis(amount);
        }

        public long getCacheMaxAgeMs() {
            return cacheMaxAgeMs;
        }

        public void useExternalLocations(boolean useExternalLocations) {
            this.useExternalLocations = useExternalLocations;
        }

        // Spelt as the callers spell it.
        public boolean getUseExternalLocaltions() {
            return useExternalLocations;
        }

        /**
         * The account of the last sign-in. The project never hands an account to the SDK, so the
         * stand-in's sign-in has none to report: always empty.
         */
        public String currentEmailAccount() {
            return emailAccount;
        }
    }
}
