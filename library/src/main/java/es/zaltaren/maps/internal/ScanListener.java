package es.zaltaren.maps.internal;

import es.zaltaren.sdk.internal.debug.sensor.BeaconScan;
import es.zaltaren.sdk.internal.debug.sensor.WifiScan;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Receives scan results, summaries and layouts. List and set arguments are declared not-null, so
 * implementations can iterate them directly.
 */
public interface ScanListener {
    void onBeaconScans(@NotNull List<? extends BeaconScan> beaconScan);
    void onWifiScans(@NotNull List<? extends WifiScan> wifiScan);
    void onBeaconLayouts(@NotNull List<String> layoutIds, @NotNull Set<String> selectedLayouts);
    void onWifiSummaryChanged(int filteredScans, int totalScans, boolean showFavourites);

    void onBeaconSummaryChanged(int filteredScans, int totalScans, boolean showFavourites);
}
