// Stand-in for the maker's positioning SDK: the states a positioning request reports. The device
// stand-in sends STARTING, STARTING_POSITIONING, CALCULATING, USER_NOT_IN_BUILDING and STOPPED; the
// others name sensor and settings conditions of a real device.
package es.zaltaren.sdk.location;

public enum LocationStatus {
    STARTING,
    STARTING_POSITIONING,
    CALCULATING,
    USER_NOT_IN_BUILDING,
    NO_CONNECTION,
    BLE_NOT_AVAILABLE,
    COMPASS_CALIBRATION_NEEDED,
    COMPASS_CALIBRATION_NOT_NEEDED,
    TIME_SETTINGS_MANUAL,
    GLOBAL_LOCATION_NOT_FOUND,
    WIFI_SCAN_THROTTLED,
    STOPPED
}
