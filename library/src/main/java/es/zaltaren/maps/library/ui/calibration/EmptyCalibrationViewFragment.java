/*
 * Calibration view that shows nothing: every display hook is an empty method, so it can stand
 * wherever a calibration view is required without drawing any UI. It also overrides the base
 * class's four listener-forwarding methods with empty bodies, so a CalibrationStateChangeListener
 * set on it never receives building-calibrating, building-positioning, show-controls or
 * hide-controls callbacks. Only getCalibrationContext and getOverlaySelected return values;
 * setPresenter, startCalibration and onDetach keep their base behaviour.
 */
package es.zaltaren.maps.library.ui.calibration;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

import es.zaltaren.maps.internal.CalibrationState;
import es.zaltaren.maps.internal.CalibrationTutorial;
import es.zaltaren.maps.internal.ModuleMarker;
import es.zaltaren.sdk.model.calibration.CalibrationReport;

import java.util.List;

/**
 * Calibration view with empty implementations.
 */
public class EmptyCalibrationViewFragment extends AbstractCalibrationViewFragment {

    /**
     * Public no-argument constructor, which the Fragment framework needs to re-create the fragment
     * from saved state.
     */
    public EmptyCalibrationViewFragment() {
    }

    @Override
    public void check() {

    }

    @Override
    public void init(LatLng newLocation) {

    }

    /**
     * Empty override: unlike the base class, the listener is not told that the building is already
     * calibrating.
     */
    @Override
    public void alreadyCalibratingBuilding() {

    }

    /**
     * Empty override, so buildingPositioning is never sent to the listener.
     */
    @Override
    public void buildingArePositioningAlready() {

    }

    @Override
    public void hideCalibration(boolean changeToNavigation) {

    }

    /**
     * Empty override, so the listener's hideCalibrationControls is not called from here.
     */
    @Override
    public void removeCalibrationFromScreen() {

    }

    @Override
    public void showCalibration(boolean startPositioning) {

    }

    /**
     * Empty override, so the listener's showCalibrationControls is not called from here.
     */
    @Override
    public void updateCalibration() {

    }

    @Override
    public void showError() {

    }

    @Override
    public void animateStopButton() {

    }

    @Override
    public void hideAnimationFromStopButton() {

    }

    /**
     * Returns the fragment's Context, which is null whenever the fragment is not attached to a
     * host.
     */
    @Override
    public Context getCalibrationContext() {
        return getContext();
    }

    @Override
    public void showControlsWhenInit() {

    }

    @Override
    public void enableRemoveLastPointButton() {

    }

    @Override
    public void enableSaveButton() {

    }

    @Override
    public void hideControlsOnCancelOrStop() {

    }

    @Override
    public void showCalibrationTutorial(CalibrationTutorial.CalibrationCallback calibrationCallback) {

    }

    @Override
    public void showCalibrationsSaved(int numCalibrations) {

    }

    @Override
    public void animateUploadButton() {

    }

    @Override
    public void hideUploadAnimation() {

    }

    @Override
    public void showCalibrationDialog(ModuleMarker marker) {

    }

    @Override
    public void showMessage(int stringId, int duration) {

    }

    @Override
    public void showMessage(String message, int duration) {

    }

    /**
     * This method and hideCalibrationInfo are not declared in AbstractCalibrationViewFragment;
     * they come from the implemented view interface.
     */
    @Override
    public void showCalibrationInfo() {

    }

    @Override
    public void hideCalibrationInfo() {

    }

    @Override
    public void showCalibrationWarnings() {

    }

    @Override
    public void hideCalibrationWarnings() {

    }

    @Override
    public void changeCalibrationWarningText(String textToShow) {

    }

    @Override
    public void displayWifiStarting() {

    }

    @Override
    public void displayWifiDisabled() {

    }

    @Override
    public void displayWifiScanned(int numberOfWifis) {

    }

    @Override
    public void displayBleStarting() {

    }

    @Override
    public void displayBleDisabled() {

    }

    @Override
    public void displayBleScanned(int numberOfBle) {

    }

    @Override
    public void displaydistanceCalibrated(float distance) {

    }

    @Override
    public void displayCalibrationSpeed(float speed) {

    }

    @Override
    public void displayCalibrationPedometerSpeed(float pedometer) {

    }

    @Override
    public void showOverlaySelector() {

    }

    @Override
    public void hideOverlaySelector() {

    }

    /**
     * Returns null rather than any OverlayType constant, NONE included, so callers get no
     * selection value at all.
     */
    @Override
    public OverlayType getOverlaySelected() {
        return null;
    }

    @Override
    public void showDisableWifiDialog() {

    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void openCalibrationReport(CalibrationReport report, boolean allowSave) {

    }

    @Override
    public void blockCalibrations() {

    }

    @Override
    public void unblockCalibrations() {

    }

    @Override
    public void showCalibrationError(CalibrationState error) {

    }

    @Override
    public void hideCalibrationsButton() {

    }

    @Override
    public void showRemoteCalibrationEnabled() {

    }

    @Override
    public void showRemoteCalibrationDisabled() {

    }

    @Override
    public void showConnectedSlaves(@NonNull List<BluetoothDevice> connectedBLESlaves) {

    }

    @Override
    public void showNoConnectedSlaves() {

    }

    @Override
    public void showDeviceDisconnectedError(BluetoothDevice device) {

    }

    @Override
    public void showCalibrationControls() {

    }

    @Override
    public void hideCalibrationControls() {

    }

    @Override
    public void showPositioningImpossibleDueToLackOfModel() {

    }
}
