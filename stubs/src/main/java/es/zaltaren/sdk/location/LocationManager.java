// Stand-in for the maker's positioning SDK: the positioning entry point (obtained through
// ZaltarenSdk.locationManager()). The device stand-in behind it is DeviceLocationManager: it has
// no sensors, so its positions come from external locations and from a short walk that the host
// or a test hands it with simulateWalk; the debug scan broadcasts come from simulateScans.
package es.zaltaren.sdk.location;

import java.util.List;

import es.zaltaren.sdk.internal.debug.sensor.BeaconScan;
import es.zaltaren.sdk.internal.debug.sensor.WifiScan;

public interface LocationManager {

    /**
     * Starts positioning with the request. The listener gets STARTING, then STARTING_POSITIONING
     * and CALCULATING (or an error), then positions; a new request replaces the running one.
     */
    void requestLocationUpdates(LocationRequest request, LocationListener listener);

    /**
     * Stops positioning for this listener; it gets a last STOPPED status.
     */
    void removeUpdates(LocationListener listener);

    boolean isRunning();

    /**
     * A position measured by the host app: while positioning runs, it becomes the next position.
     */
    void addExternalLocation(ExternalLocation externalLocation);

    /**
     * Changes positioning parameters while it runs (e.g. keep positions on a route); the listener
     * hears onApplied.
     */
    void updateLocationParameters(LocationParametersUpdate update, LocationParametersUpdateListener listener);

    /**
     * Device stand-in: the positions the "sensors" will measure, played one per request interval
     * (on the main looper) while positioning runs, each played once. Replaces the steps not yet
     * played. A step with a building and floor is indoor; one without is outdoor.
     */
    static void simulateWalk(List<ExternalLocation> steps) {
        DeviceLocationManager.getInstance().setWalk(steps);
    }

    /**
     * Device stand-in: the beacons and Wi-Fi access points the "radios" see. While positioning
     * runs they are broadcast once per request interval as the SDK's debug scan broadcasts
     * (ACTION_SCANNED_BEACONS / ACTION_SCANNED_APS). Null or empty lists send nothing.
     */
    static void simulateScans(List<BeaconScan> beaconScans, List<WifiScan> wifiScans) {
        DeviceLocationManager.getInstance().setScans(beaconScans, wifiScans);
    }
}
