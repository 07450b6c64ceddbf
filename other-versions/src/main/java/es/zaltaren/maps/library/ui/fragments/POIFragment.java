/*
 * Shows the summary of a selected point of interest and forwards its button taps to a
 * PoiPresenter, which in turn drives the fragment through the PoiView methods. Views are bound in
 * onCreateView, then onViewCreated wires click listeners and registers for theme changes, so
 * setPresenter must be called before the user can tap. Whether the whole view and the route button
 * are visible depends on the shared InterfaceState singleton, which neverShowGetMeThereButton
 * writes and showUserInterface reads.
 */
package es.zaltaren.maps.library.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import es.zaltaren.maps.internal.ButtonTintKt;
import es.zaltaren.maps.internal.CustomPoi;
import es.zaltaren.maps.internal.CustomPoiData;
import es.zaltaren.maps.internal.InterfaceState;
import es.zaltaren.maps.internal.LocationUtils;
import es.zaltaren.maps.internal.PoiPresenter;
import es.zaltaren.maps.internal.PoiView;
import es.zaltaren.maps.internal.ThemeManager;
import es.zaltaren.maps.internal.UiTheme;
import es.zaltaren.maps.library.R;
import es.zaltaren.maps.library.R2;
import es.zaltaren.maps.library.ui.dialogs.CustomSavedPoiDialog;
import es.zaltaren.maps.library.ui.dialogs.PoiInfoDialog;

import java.util.List;

public class POIFragment extends Fragment implements PoiView, ThemeManager.ThemeListener {

    @BindView(R2.id.txt_poi_name)
    public TextView txtPOIName;
    @BindView(R2.id.txt_poi_floor)
    public TextView txtPoiFloor;
    @BindView(R2.id.txt_poi_building)
    public TextView txtPoiBuilding;
    @BindView(R2.id.get_me_there_button)
    public AppCompatImageButton getMeThereButton;
    @BindView(R2.id.create_custom_poi_button)
    public AppCompatImageButton createCustomPoiButton;
    @BindView(R2.id.edit_custom_poi_button)
    public AppCompatImageButton editCustomPoiButton;
    @BindView(R2.id.delete_custom_poi_button)
    public AppCompatImageButton deleteCustomPoiButton;
    /**
     * The same three buttons as the single fields above, grouped so hideCustomPoiButtons can
     * change them together.
     */
    @BindViews({R2.id.create_custom_poi_button,
            R2.id.edit_custom_poi_button,
            R2.id.delete_custom_poi_button})
    public List<AppCompatImageButton> customPoiButtons;
    /**
     * Receives every click forwarded from this fragment; it is null until setPresenter is called,
     * so a tap before then cannot reach a presenter.
     */
    public PoiPresenter presenter;
    /**
     * A process-wide singleton, so flags set here, such as the route button switch, are seen by
     * any other code that uses InterfaceState.
     */
    public InterfaceState interfaceState = InterfaceState.getInstance();

    public void setPresenter(PoiPresenter presenter) {
        this.presenter = presenter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.zaltaren_poi_summary_view, container, false);
        // Fills the @BindView fields from rootView; they stay null until this runs, so
        // onViewCreated relies on it having happened first.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        getMeThereButton.setOnClickListener(v -> presenter.onGetMeThereClick());
        // Initial tint for the route button; prepareTheme later overrides it with the theme's
        // primary color when a theme supplies colors.
        ButtonTintKt.applyTint(getMeThereButton, this.getResources().getColor(R.color.zaltaren_color_positioning_centered));
        createCustomPoiButton.setOnClickListener(v -> presenter.onCreateCustomPoiClick());
        editCustomPoiButton.setOnClickListener(v -> presenter.onEditCustomPoiClick());
        deleteCustomPoiButton.setOnClickListener(v -> presenter.onDeleteCustomPoiClick());
        // Registers for theme callbacks, after which prepareTheme retints the route button.
        ThemeManager.addListener(this);
    }

    @Override
    public void prepareTheme(UiTheme theme) {
        UiTheme.Colors colors = theme.getColors();
        // A theme without colors leaves the tint from onViewCreated in place.
        if (colors != null) {
            int primaryColor = colors.getPrimaryColor();
            ButtonTintKt.applyTint(getMeThereButton, primaryColor);
        }
    }

    @Override
    public void update(String name, String floorName, String buildingName) {
        txtPOIName.setText(name);
        txtPoiFloor.setText(floorName);
        txtPoiBuilding.setText(buildingName);
    }

    @OnClick(R2.id.poi_summary_view)
    public void onPoiSummaryClick() {
        presenter.onPoiInfoClick();
    }

    @Override
    public void neverShowGetMeThereButton(boolean enabled) {
        // Stores the inverse, so true here marks the button as disabled, which showUserInterface
        // checks before showing it again. Passing false only clears the flag, and the button stays
        // hidden until showUserInterface runs.
        interfaceState.setGetMeThereButtonEnabled(!enabled);
        if (enabled) {
            getMeThereButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void neverShowInfoView(boolean enabled) {
        // Both branches pass fade as false, so changing this setting never fades the view.
        if (enabled) {
            hideInterface(false);
        } else {
            showUserInterface(false);
        }
    }

    @Override
    public void showUserInterface(boolean fade) {
        View view = getView();
        // No view exists before onCreateView or after the view is destroyed, so the call does
        // nothing then.
        if (view == null) return;

        // Nothing is shown while the shared interface flag is off, and the route button also needs
        // its own flag, so a button hidden by neverShowGetMeThereButton(true) stays hidden.
        if (interfaceState.isInterfaceEnabled()) {
            view.setVisibility(View.VISIBLE);
            if (interfaceState.isGetMeThereButtonEnabled()) {
                getMeThereButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void hideInterface(boolean fade) {
        View view = getView();
        if (view == null) return;

        // INVISIBLE keeps the summary's layout space, while the two buttons are removed with GONE;
        // the edit and delete buttons keep their own visibility but are not drawn while the root
        // is invisible.
        view.setVisibility(View.INVISIBLE);
        getMeThereButton.setVisibility(View.GONE);
        createCustomPoiButton.setVisibility(View.GONE);
    }

    @Override
    public Context getPoiContext() {
        return this.getContext();
    }

    @OnClick(R2.id.btn_info)
    public void onBtnInfoClick() {
        presenter.onPoiInfoClick();
    }

    @Override
    public void showPoiInfoDialog() {
        // Needs the fragment attached to an activity, since the dialog is shown through that
        // activity's support fragment manager.
        PoiInfoDialog.newInstance().show(this.getActivity().getSupportFragmentManager(), "");
    }

    public void changeIconForRoute(@DrawableRes int drawable) {
        getMeThereButton.setImageResource(drawable);
        // Requests a redraw so the new route icon appears at once.
        getMeThereButton.invalidate();
    }

    public void showEnableGpsDialog() {
        new LocationUtils().showEnableGpsDialog(this.getContext());
    }

    @Override
    public void requestLocationPermission() {
        LocationUtils.requestLocationPermission(this.getActivity());
    }

    @Override
    public void showCreateCustomPoiButton(boolean enabled) {
        // Resetting all three first means only the create button is visible afterwards; for
        // example, edit and delete buttons shown earlier become invisible.
        hideCustomPoiButtons();
        this.createCustomPoiButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideCreateCustomPoiButton(boolean enabled) {
        this.createCustomPoiButton.setVisibility(View.GONE);
    }

    @Override
    public void showEditCustomPoiButton() {
        hideCustomPoiButtons();
        editCustomPoiButton.setVisibility(View.VISIBLE);
        deleteCustomPoiButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideCustomPoiButtons() {
        // INVISIBLE rather than GONE keeps the buttons' space, unlike hideCreateCustomPoiButton,
        // which removes the create button from the layout.
        for (AppCompatImageButton button : customPoiButtons) {
            button.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showCreateCustomPoiDialog(CustomPoiData customPoiDTO) {
        // The dialog hands the data the user entered back through the lambda, and the presenter
        // saves it.
        new CustomSavedPoiDialog(
                this.getContext(),
                customPoiDTO,
                (CustomPoiData customPoi) -> presenter.saveCustomPoi(customPoi))
                .showDialog();
    }

    @Override
    public void showEditCustomPoiDialog(CustomPoi customPoi) {
        // Copies the coordinate, name and description into a CustomPoiData to prefill the dialog;
        // the original CustomPoi is passed too, and the edited result goes to
        // presenter.updateCustomPoi.
        CustomPoiData customPoiDTO = new CustomPoiData(
                customPoi.getCoordinate(),
                customPoi.getName(),
                customPoi.getDescription()
        );

        new CustomSavedPoiDialog(
                this.getContext(),
                customPoiDTO,
                customPoi,
                (CustomPoi editedCustomPoi) -> presenter.updateCustomPoi(editedCustomPoi))
                .showDialog();
    }
}
