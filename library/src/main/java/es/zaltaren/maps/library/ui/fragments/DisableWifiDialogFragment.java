/*
 * Builds a non-cancellable alert whose single button asks the given GoogleMapView to clear its
 * map. newInstance wires the listener and cancelability, and tag() supplies the simple class name
 * for use as a fragment tag.
 */
package es.zaltaren.maps.library.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import es.zaltaren.maps.internal.GoogleMapView;
import es.zaltaren.maps.library.R;

public class DisableWifiDialogFragment extends DialogFragment {

    public GoogleMapView listener;

    public static DisableWifiDialogFragment newInstance(GoogleMapView listener) {
        DisableWifiDialogFragment dialog = new DisableWifiDialogFragment();
        dialog.setListener(listener);
        dialog.setCancelable(false);
        return dialog;
    }

    public static String tag() {
        return DisableWifiDialogFragment.class.getSimpleName();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.zaltaren_calibration)
                .setMessage(R.string.zaltaren_popup_calibration_wifi_disabled_text)
                .setPositiveButton(R.string.zaltaren_popup_calibration_wifi_disabled_button, (dialog, id) -> {
                    // listener is set only through newInstance, so after the system recreates the
                    // fragment it is null, and the button then just closes the dialog.
                    if (listener != null) {
                        listener.clearMap();
                    }
                });
        // Create the AlertDialog object and return it
        final AlertDialog alertDialog = builder.create();
        // Cancelability is turned off on both the fragment and the dialog, and outside touches are
        // ignored, so the button is the only way to close it.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    public final void setListener(GoogleMapView listener) {
        this.listener = listener;
    }
}
