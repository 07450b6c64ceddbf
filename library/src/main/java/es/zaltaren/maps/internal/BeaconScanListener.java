package es.zaltaren.maps.internal;

import es.zaltaren.sdk.internal.debug.sensor.BeaconScan;

/**
 * Scans view bound to BeaconScan, with no members of its own.
 */
public interface BeaconScanListener extends ScansView<BeaconScan> {
}
