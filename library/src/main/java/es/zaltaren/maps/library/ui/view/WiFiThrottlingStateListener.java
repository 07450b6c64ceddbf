/*
 * Listener for the Wi-Fi throttling configuration state and for removing any state info already
 * shown.
 */
package es.zaltaren.maps.library.ui.view;

import org.jetbrains.annotations.NotNull;

public interface WiFiThrottlingStateListener {
  enum WiFiThrottlingConfiguration {
    CONFIGURABLE_DEACTIVATED, NON_CONFIGURABLE, CONFIGURABLE_UNKNOWN,
    CONFIGURABLE_ACTIVATED,
    CONFIGURABLE_INTENTIONALLY_THROTTLED;

    public static WiFiThrottlingConfiguration[] allStates() {
      // Lists all five constants in declaration order, as values() would; a new constant must be
      // added here too.
      return new WiFiThrottlingConfiguration[] {
        CONFIGURABLE_DEACTIVATED,
        NON_CONFIGURABLE,
        CONFIGURABLE_UNKNOWN,
        CONFIGURABLE_ACTIVATED,
        CONFIGURABLE_INTENTIONALLY_THROTTLED
      };
    }
  }
  void onWiFiThrottlingConfigurationState(@NotNull WiFiThrottlingConfiguration wiFiThrottlingState);

  void removeWiFiThrottlingStateInfo();
}
