/*
 * Builds a non-cancelable alert dialog for naming and describing a point, then gives the caller's
 * listener a SavedMapPoint built from the supplied PointData. The constructor inflates the layout,
 * binds the four annotated views with ButterKnife, creates the dialog and wires its buttons; show
 * must be called afterwards to display it. Passing an existing SavedMapPoint pre-fills its name
 * and description for editing.
 */
package es.zaltaren.maps.library.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import es.zaltaren.maps.internal.AppPreferences;
import es.zaltaren.maps.internal.PointData;
import es.zaltaren.maps.internal.SavedMapPoint;
import es.zaltaren.maps.library.R;
import es.zaltaren.sdk.model.location.CartesianCoordinate;

public class CustomSavedPoiDialog {


    /**
     * Receives the new point when Save is pressed with a non-empty name; it runs before the dialog
     * is dismissed.
     */
    public interface OnPoiSaveListener {
        void onPoiSave(SavedMapPoint poi);
    }


    @BindView(R.id.btn_cancel)
    public Button btnCancel;
    @BindView(R.id.btn_save_poi)
    public Button btnSavePoi;
    @BindView(R.id.et_poi_description)
    public TextView editTextPoiDescription;
    @BindView(R.id.et_poi_name)
    public TextView editTextPoiName;

    public Dialog dialog;

    /**
     * Creates the dialog with empty fields for a new point.
     */
    public CustomSavedPoiDialog(Context context, PointData poiData, final OnPoiSaveListener onPoiSaveListener) {
        this(context, poiData, null, onPoiSaveListener);
    }

    public CustomSavedPoiDialog(Context context, PointData poiData, SavedMapPoint savedPoi,
            final OnPoiSaveListener onPoiSaveListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.zaltaren_dialog_create_poi, null);
        // Binding must come before the listeners below are set, because btnCancel, btnSavePoi and
        // both text fields are null until then.
        ButterKnife.bind(this, view);
        TextView tv_delete_last_location = view.findViewById(R.id.tv_delete_last_location);
        String customSavedPoi = AppPreferences.getInstance(context).getCustomSavedPoi();
        // Any non-empty stored custom point reveals the tv_delete_last_location text; an empty
        // preference leaves it with its layout visibility.
        if (!customSavedPoi.equals("")) {
            tv_delete_last_location.setVisibility(View.VISIBLE);
        }
        // setCancelable(false) stops back presses and outside taps from closing the dialog, so
        // only Cancel or a successful Save dismisses it.
        dialog = new AlertDialog.Builder(context).setView(view).setCancelable(false).create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        btnCancel.setOnClickListener(v -> dialog.dismiss());
        btnSavePoi.setOnClickListener(v -> {
            // An empty name keeps the dialog open and saves nothing; a name of only spaces is not
            // empty and is accepted.
            if (editTextPoiName.getText().toString().equals("")) {
                return;
            } else {
                // The saved point keeps both the map coordinate and the cartesian x and y from
                // poiData, along with the building and floor ids.
                CartesianCoordinate cartesianCoordinate =
                        new CartesianCoordinate(poiData.getCartesianX(), poiData.getCartesianY());
                SavedMapPoint poi = new SavedMapPoint(poiData.getBuildingId(), poiData.getFloorId(),
                        poiData.getCoordinate(), cartesianCoordinate, editTextPoiName.getText().toString(),
                        editTextPoiDescription.getText().toString());

                onPoiSaveListener.onPoiSave(poi);
                dialog.dismiss();
            }
        });
        // Pre-filling after wiring is fine, because the Save listener reads the fields only when
        // clicked.
        if (savedPoi != null) {
            editTextPoiName.setText(savedPoi.getName());
            editTextPoiDescription.setText(savedPoi.getDescription());
        }
    }

    public void show() {
        dialog.show();
    }

}
