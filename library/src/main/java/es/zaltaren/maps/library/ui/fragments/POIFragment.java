/*
 * Shows a summary of a selected point of interest, with its name and detail, a navigation button,
 * and buttons to create, edit or delete a saved custom point, and forwards every tap to a
 * FavouritePositionListener set through setPresenter. ButterKnife fills the view fields in
 * onCreateView, and onViewCreated wires the button listeners and applies the current theme. The
 * presenter drives the view back through the PoiInfoView methods, which toggle visibility, update
 * texts and open dialogs. Visibility also depends on the shared feature flags, where
 * neverShowGetMeThereButton writes the rotation flag that showUserInterface later reads.
 */
package es.zaltaren.maps.library.ui.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import butterknife.Action;
import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import es.zaltaren.maps.internal.AppTheme;
import es.zaltaren.maps.internal.FavouritePositionListener;
import es.zaltaren.maps.internal.LocationPermissionHelper;
import es.zaltaren.maps.internal.MapFeatureFlags;
import es.zaltaren.maps.internal.PointData;
import es.zaltaren.maps.internal.PoiInfoView;
import es.zaltaren.maps.internal.SavedMapPoint;
import es.zaltaren.maps.internal.ThemeManager;
import es.zaltaren.maps.library.R;
import es.zaltaren.maps.library.R2;
import es.zaltaren.maps.library.ui.dialogs.CustomSavedPoiDialog;
import es.zaltaren.maps.library.ui.dialogs.PoiInfoDialog;

import java.util.List;

public class POIFragment extends Fragment implements PoiInfoView, ThemeManager.ThemeListener {

    /**
     * Must be set before any tap or dialog result, since every listener here calls it without a
     * null check.
     */
    public FavouritePositionListener presenter;

    /**
     * Each of these Actions sets the visibility of every view it is applied to and ignores the
     * index.
     */
    private static final Action<View> SHOW = new Action<View>() {
        @Override
        public void apply(@NonNull View view, int index) {
            view.setVisibility(View.VISIBLE);
        }
    };

    private static final Action<View> HIDE = new Action<View>() {
        @Override
        public void apply(@NonNull View view, int index) {
            view.setVisibility(View.GONE);
        }
    };

    @BindView(R2.id.txt_poi_name) public TextView txtPOIName;
    @BindView(R2.id.txt_poi_detail) public TextView txtPOIDetail;
    @BindView(R2.id.get_me_there_button) public AppCompatImageButton getMeThereButton;
    @BindView(R2.id.create_custom_poi_button) public AppCompatImageButton createCustomPoiButton;
    @BindView(R2.id.edit_custom_poi_button) public AppCompatImageButton editCustomPoiButton;
    @BindView(R2.id.delete_custom_poi_button) public AppCompatImageButton deleteCustomPoiButton;
    @BindViews({R2.id.create_custom_poi_button, R2.id.edit_custom_poi_button, R2.id.delete_custom_poi_button})
    public List<AppCompatImageButton> customPoiButtons;

    public MapFeatureFlags settings = MapFeatureFlags.getInstance();

    public void setPresenter(FavouritePositionListener presenter) {
        this.presenter = presenter;
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zaltaren_poi_summary_view, container, false);
        // Binding here assigns all BindView fields and installs the OnClick handlers, so those
        // fields stay null until the view is created.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        getMeThereButton.setOnClickListener(it -> presenter.onStart());
        createCustomPoiButton.setOnClickListener(it -> presenter.onCreateCustomPoiPlaceholder());
        editCustomPoiButton.setOnClickListener(it -> presenter.onEditCustomPoiClick());
        deleteCustomPoiButton.setOnClickListener(it -> presenter.onDeleteCustomPoiClick());

        // Passes this fragment as the ThemeListener; prepareTheme uses getMeThereButton, which is
        // bound by this point.
        ThemeManager.prepareCurrentTheme(this);
    }

    @Override
    public void prepareTheme(AppTheme appTheme) {
        AppTheme.ThemeColors colors = appTheme.getColors();
        // Without theme colors the button keeps its layout tint; otherwise the primary color
        // becomes a single tint used for every state.
        if (colors != null){
            int buttonColor = colors.getPrimary();
            ColorStateList buttonColorStateList = ColorStateList.valueOf(buttonColor);
            ViewCompat.setBackgroundTintList(getMeThereButton, buttonColorStateList);
        }
    }

    /**
     * The whole summary view and the info button both lead to the same presenter action.
     */
    @OnClick(R2.id.poi_summary_view) public void onPoiSummaryClick() {
        presenter.onPoiInfoClick();
    }

    @OnClick(R2.id.btn_info) public void onBtnInfoClick() {
        presenter.onPoiInfoClick();
    }

    @Override
    public void showPoiInfoDialog() {
        BottomSheetDialogFragment newFragment = PoiInfoDialog
                .newInstance();
        // Needs an attached activity, because getActivity() returns null otherwise.
        newFragment.show(getActivity().getSupportFragmentManager(), "");
    }

    @Override
    public void update(String poiName, String details) {
        txtPOIName.setText(poiName);
        txtPOIDetail.setText(details);
    }

    @Override
    public void neverShowGetMeThereButton(boolean appThemeHasNoNavigationButton) {
        // Storing the inverse in the rotation flag keeps the button hidden in later
        // showUserInterface calls; a false argument does not make the button visible here.
        settings.setRotationEnabled(!appThemeHasNoNavigationButton);
        if (appThemeHasNoNavigationButton) {
            getMeThereButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void neverShowInfoView(boolean appThemeHasNoInfoView) {
        if (appThemeHasNoInfoView)
            hideInterface(false);
        else
            showUserInterface(false);
    }

    @Override
    public void showUserInterface(boolean animated) {
        View containerView = getView();
        // Nothing is shown while tilt is disabled in the shared flags, and the navigation button
        // comes back only if rotation is enabled.
        if (containerView != null  && settings.isTiltEnabled()) {

            containerView.setVisibility(View.VISIBLE);
            if (settings.isRotationEnabled()) {
                getMeThereButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void hideInterface(boolean animated) {
        View containerView = getView();
        if (containerView != null) {
            // The container becomes INVISIBLE and keeps its layout space, while these two buttons
            // become GONE; the edit and delete buttons are left as they are.
            containerView.setVisibility(View.INVISIBLE);
            getMeThereButton.setVisibility(View.GONE);
            createCustomPoiButton.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getPoiContext() {
        return getContext();
    }

    public void changeIconForRoute(@DrawableRes int id) {
        getMeThereButton.setImageResource(id);
        getMeThereButton.invalidate();
    }

    public void showEnableGpsDialog() {
        LocationPermissionHelper permissionHelper = new LocationPermissionHelper();
        permissionHelper.showLocationServicesDialog(getContext());
    }

    @Override
    public void requestLocationPermission() {
        LocationPermissionHelper.checkAndRequestPermissions(getActivity());
    }

    @Override
    public void showCreateCustomPoiButton(boolean showButton) {
        // All three custom point buttons are made invisible first, so only the create button ends
        // up visible, whatever was shown before.
        hideCustomPoiButtons();
        createCustomPoiButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideCreateCustomPoiButton(boolean showGetMeThereButton) {
        // GONE removes the button from layout, unlike hideCustomPoiButtons, which keeps the space
        // with INVISIBLE.
        createCustomPoiButton.setVisibility(View.GONE);
    }

    @Override
    public void showEditCustomPoiButton() {
        hideCustomPoiButtons();
        editCustomPoiButton.setVisibility(View.VISIBLE);
        deleteCustomPoiButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideCustomPoiButtons() {
        // customPoiButtons holds the same create, edit and delete button instances as the single
        // fields, so changes made here also show through those fields.
        for (AppCompatImageButton poiButton : customPoiButtons) {
            poiButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showCreateCustomPoiDialog(PointData pointData) {
        // A new dialog is built on each call, and the point chosen in it goes to the presenter as
        // a favourite.
        CustomSavedPoiDialog poiDialog = new CustomSavedPoiDialog(
                getContext(),
                pointData,
                poi -> presenter.onFavouriteSelected(poi));
        poiDialog.show();
    }

    @Override
    public void showEditCustomPoiDialog(SavedMapPoint savedMapPoint) {
        // Rebuilds the point from the saved entry so the dialog opens at its level, building and
        // map position, and the saved point keeps its floor-plan position for routes.
        PointData pointData = new PointData(
                savedMapPoint.getBuildingId(),
                savedMapPoint.getLevelId(),
                savedMapPoint.getMapPosition());
        // The saved coordinates are cast to float before being stored in the point.
        pointData.setCartesianX((float) savedMapPoint.cartesianCoordinate.getX());
        pointData.setCartesianY((float) savedMapPoint.cartesianCoordinate.getY());

        // Unlike the create dialog, this one also receives the saved entry itself.
        CustomSavedPoiDialog poiDialog = new CustomSavedPoiDialog(
                getContext(),
                pointData,
                savedMapPoint,
                poi -> presenter.onFavouriteSelected(poi));
        poiDialog.show();
    }
}
