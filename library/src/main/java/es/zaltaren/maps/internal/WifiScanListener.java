/*
 * Specializes ScansView to WifiScan results without adding members.
 */
package es.zaltaren.maps.internal;

import es.zaltaren.sdk.internal.debug.sensor.WifiScan;

public interface WifiScanListener extends ScansView<WifiScan> {
}
