/*
 * Declares the screen operations for positioning: dialogs and permission requests, the positioning
 * button's states, progress and error messages, and debug readouts. It extends
 * PositioningImpossibleListener and WiFiThrottlingStateListener, so an implementer also takes
 * those callbacks.
 */
package es.zaltaren.maps.internal;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import es.zaltaren.maps.library.ui.view.WiFiThrottlingStateListener;
import es.zaltaren.sdk.location.LocationRequest;

public interface PositioningView extends PositioningImpossibleListener, WiFiThrottlingStateListener {

    void showEnableLocationDialog();

    void showPositioning();

    void hidePositioning();

    void showKeepWalkingMessage();

    void hideKeepWalkingMessage();

    void onReceivingLocationUpdates();

    void userInteraction();

    void neverShowPositioningButton(boolean neverShow);

    /**
     * These three calls each name one look of the positioning button; hidePositioningButton and
     * neverShowPositioningButton act on its visibility instead.
     */
    void changePositioningButtonToCentered();

    void changePositioningButtonToNoPositioning();

    void changePositioningButtonUncenteredPositioning();

    void showUserNotInBuilding();

    void showNetworkError();

    void showBluetoothError();

    void showNeedToCalibrateMag();

    void showManualTimeMsg();

    void hideNeedToCalibrateMag();

    void showUserInterfaceAnimated(boolean ignoreAnimations);

    void hideUserInterafceAnimated(boolean ignoreAnimations);

    void showWifiNotOptimalState();

    void hideWifiNotOptimal();

    void closeToasts();

    void hidePositioningButton();

    void showEnableGpsDialog();

    void requestLocationPermission();

    void requestCameraPermission();

    void showPositioningStarting();

    /**
     * The request may be null, so implementers must show the starting state without one.
     */
    void updatePositioningStarting(@Nullable LocationRequest locationRequest);

    void showPositioningStopped();

    void showDebugInfo();

    void showSnrValue(boolean showSnr);

    void hideDebugInfo();

    /**
     * Takes an Android string resource id, not literal text.
     */
    void showMessage(@StringRes int stringRes);

    void showNoGlobalLocationToast();

    void showNoGlobalLocationButton();

    void hideNoGlobalLocationButton();

    void showWifiDisabledMessage();

    void showScannedBles(int locationDescription);

    void showScannedWifis(int locationDescription);

    void deactivateWiFiThrottlingVideoTutorialLaunched();
}
