package es.zaltaren.maps.internal;

import es.zaltaren.sdk.internal.debug.sensor.BeaconScan;
import es.zaltaren.sdk.internal.debug.sensor.WifiScan;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Receives scan results and scan state changes. List and set arguments are declared not-null, so
 * implementations can iterate them directly.
 */
public interface ScanListener {
    void onBeaconScans(@NotNull List<? extends BeaconScan> beaconScan);
    void onWifiScans(@NotNull List<? extends WifiScan> wifiScan);
    void onDevicesFound(@NotNull List<String> devices, @NotNull Set<String> uniqueDevices);
    void onWifiSummaryChanged(int filteredScans, int totalScans, boolean showFavourites);

    void onBeaconSummaryChanged(int filteredScans, int totalScans, boolean showFavourites);
}
