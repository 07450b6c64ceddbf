/*
 * Base fragment for the calibration screen: it holds the presenter (a GoogleMapView) and a
 * CalibrationStateChangeListener, turns a few presenter events into listener callbacks, and leaves
 * the display methods to concrete subclasses. setPresenter and startCalibration may arrive in
 * either order, because startCalibration records a started flag and setPresenter replays it once a
 * presenter exists. The listener-forwarding methods do nothing while no listener is set, including
 * after onDetach clears it.
 */
package es.zaltaren.maps.library.ui.calibration;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;

import es.zaltaren.maps.internal.CalibrationState;
import es.zaltaren.maps.internal.CalibrationStateChangeListener;
import es.zaltaren.maps.internal.CalibrationTutorial;
import es.zaltaren.maps.internal.CalibrationViewComponent;
import es.zaltaren.maps.internal.GoogleMapView;
import es.zaltaren.maps.internal.ModuleMarker;
import es.zaltaren.sdk.model.calibration.CalibrationReport;

import java.util.List;

public abstract class AbstractCalibrationViewFragment extends Fragment implements CalibrationViewComponent {

    public GoogleMapView mPresenter;
    public CalibrationStateChangeListener calibrationListener;
    /**
     * Set by startCalibration and never cleared here; it lets setPresenter call startCalibration
     * again, so a start requested before any presenter arrived still refreshes the view.
     */
    public boolean started = false;

    /**
     * Final so subclasses cannot skip the replay below: if startCalibration ran with no presenter,
     * this call refreshes the new one; if started is already true, the flag is simply set again
     * and the refresh repeats.
     */
    @Override
    public final void setPresenter(GoogleMapView presenter) {
        this.mPresenter = presenter;

        if (started) {
            startCalibration();
        }
    }

    /**
     * Marks calibration as started and asks the presenter to redraw; with no presenter yet only
     * the flag changes, and the refresh waits for setPresenter.
     */
    public void startCalibration() {
        started = true;
        if (mPresenter != null) {
            mPresenter.refreshView();
        }
    }

    @Override
    public void setCalibrationStateChangeListener(CalibrationStateChangeListener calibrationListener) {
        this.calibrationListener = calibrationListener;
    }

    /**
     * Dropping the listener on detach makes later presenter events, such as show or hide controls,
     * no-ops instead of calling into a host the fragment has left.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        calibrationListener = null;
    }

    /**
     * These four methods map presenter events to listener callbacks: alreadyCalibratingBuilding to
     * buildingCalibrating, buildingArePositioningAlready to buildingPositioning,
     * removeCalibrationFromScreen to hideCalibrationControls and updateCalibration to
     * showCalibrationControls; each does nothing without a listener.
     */
    @Override
    public void alreadyCalibratingBuilding() {
        if (calibrationListener != null) {
            calibrationListener.buildingCalibrating();
        }
    }

    public void buildingArePositioningAlready() {
        if (calibrationListener != null) {
            calibrationListener.buildingPositioning();
        }
    }

    @Override
    public void removeCalibrationFromScreen() {
        if (calibrationListener != null) {
            calibrationListener.hideCalibrationControls();
        }
    }

    @Override
    public void updateCalibration() {
        if (calibrationListener != null) {
            calibrationListener.showCalibrationControls();
        }
    }

    /**
     * The display hooks from here down are implemented by concrete views; none of the methods in
     * this class calls them.
     */
    public abstract void check();

    public abstract void init(LatLng coordinate);

    @Override
    public abstract void hideCalibration(boolean changeToNavigation);

    @Override
    public abstract void showCalibration(boolean startPositioning);

    public abstract void showError();

    public abstract void animateStopButton();

    public abstract void hideAnimationFromStopButton();

    public abstract Context getCalibrationContext();

    public abstract void showControlsWhenInit();

    public abstract void enableRemoveLastPointButton();

    public abstract void enableSaveButton();

    public abstract void hideControlsOnCancelOrStop();

    public abstract void showCalibrationTutorial(CalibrationTutorial.CalibrationCallback calibrationCallback);

    public abstract void showCalibrationsSaved(int numPoints);

    public abstract void animateUploadButton();

    public abstract void hideUploadAnimation();

    @Override
    public abstract void showCalibrationDialog(ModuleMarker moduleMarker);

    public abstract void showMessage(int stringId, int duration);

    public abstract void showMessage(String message, int duration);

    public abstract void showCalibrationWarnings();

    public abstract void hideCalibrationWarnings();

    public abstract void changeCalibrationWarningText(String textToShow);

    public abstract void displayWifiStarting();

    public abstract void displayWifiDisabled();

    public abstract void displayWifiScanned(int numberOfWifis);

    public abstract void displayBleStarting();

    public abstract void displayBleDisabled();

    public abstract void displayBleScanned(int numberOfBle);

    public abstract void displaydistanceCalibrated(float distance);

    public abstract void displayCalibrationSpeed(float speed);

    public abstract void displayCalibrationPedometerSpeed(float pedometer);

    public abstract void showOverlaySelector();

    public abstract void hideOverlaySelector();

    /**
     * Reports which OverlayType the view currently has chosen.
     */
    public abstract OverlayType getOverlaySelected();

    public abstract void showDisableWifiDialog();

    public abstract void showMessage(String message);

    public abstract void showCalibrationError(CalibrationState error);

    public abstract void blockCalibrations();

    public abstract void unblockCalibrations();

    public abstract void openCalibrationReport(CalibrationReport report, boolean allowSave);

    public abstract void hideCalibrationsButton();

    public abstract void showRemoteCalibrationEnabled();

    public abstract void showRemoteCalibrationDisabled();

    public abstract void showConnectedSlaves(@NonNull List<BluetoothDevice> devices);

    public abstract void showNoConnectedSlaves();

    public abstract void showDeviceDisconnectedError(BluetoothDevice device);

    @Override
    public abstract void showPositioningImpossibleDueToLackOfModel();

    @Override
    public abstract void showCalibrationControls();

    @Override
    public abstract void hideCalibrationControls();

}
