/*
 * Lists the overlays a calibration view can report as selected.
 */
package es.zaltaren.maps.library.ui.calibration;

public enum  OverlayType { NONE, PATH, WIFI, BLE }
