/*
 * Building-info overlay on the map that shows the active building's name, an info button, a
 * go-inside button and a progress bar, driven through UiController by a MapLifecycle presenter.
 * Clicks go to the presenter, while active-building changes are passed up to the parent fragment
 * through ActiveBuildingChangeListener. Whether the whole view may show depends on the shared
 * MapFeatureFlags tilt flag. The go-inside button's bottom margin depends on whether global
 * positioning is enabled.
 */
package es.zaltaren.maps.library.ui.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import es.zaltaren.maps.internal.AppPreferences;
import es.zaltaren.maps.internal.AppTheme;
import es.zaltaren.maps.internal.UiController;
import es.zaltaren.maps.internal.DoneListener;
import es.zaltaren.maps.internal.MapFeatureFlags;
import es.zaltaren.maps.internal.MapLifecycle;
import es.zaltaren.maps.internal.ThemeManager;
import es.zaltaren.maps.internal.ViewUtils;
import es.zaltaren.maps.library.R;
import es.zaltaren.maps.library.ui.dialogs.BuildingInfoDialog;

public class InfoViewFragment extends Fragment implements UiController, ThemeManager.ThemeListener {

    public static final String TAG = InfoViewFragment.class.getSimpleName();

    public LinearLayout buildingInfoView;
    public ImageButton infoButton;
    public TextView activeBuildingName;
    public ProgressBar progressBar;
    public ActiveBuildingChangeListener listener;
    public AppCompatImageButton goInsideButton;
    public MapLifecycle presenter;
    /**
     * A shared instance, so the tilt flag written by neverShowBuildingInfoView is seen by every
     * other holder of MapFeatureFlags.
     */
    public MapFeatureFlags featureFlags = MapFeatureFlags.getInstance();

    public void setPresenter(MapLifecycle presenter) {
        this.presenter = presenter;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zaltaren_info_view, container, false);

        buildingInfoView = view.findViewById(R.id.zaltaren_building_info_view);
        activeBuildingName = view.findViewById(R.id.txt_active_building);
        goInsideButton = view.findViewById(R.id.btn_go_inside);
        progressBar = view.findViewById(R.id.pb_loading);
        infoButton = view.findViewById(R.id.btn_info);
        // The fragment is attached by the time its view is created, so a context exists and the
        // margin is applied at once.
        setMarginBottom();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        buildingInfoView.setOnClickListener(v -> presenter.onBuildingInfoClick());
        infoButton.setOnClickListener(v -> presenter.onBuildingInfoClick());
        goInsideButton.setOnClickListener(v -> {
            presenter.onGoInsideClick();
        });
        ThemeManager.prepareCurrentTheme(this);
    }

    @Override
    public void showBuildingInfoDialog() {
        BottomSheetDialogFragment bottomSheetDialogFragment = BuildingInfoDialog.newInstance();
        // The bottom sheet is shown with an empty tag, through the activity's fragment manager
        // rather than this fragment's child manager.
        bottomSheetDialogFragment.show(getActivity().getSupportFragmentManager(), "");
    }

    @Override
    public void prepareTheme(@NonNull AppTheme theme) {
        final AppTheme.ThemeColors colors = theme.getColors();
        if (colors != null) {
            final int primary = colors.getPrimary();
            goInsideButton.setBackgroundTintList(ColorStateList.valueOf(primary));
        }
    }

    @Override
    public void onAttach(@NonNull Context activity) {
        super.onAttach(activity);
        // When the fragment is not nested, getParentFragment() is null and the cast succeeds,
        // leaving listener null. The callbacks below check for that.
        try {
            this.listener = (ActiveBuildingChangeListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().getClass().toString() + " must implement ActiveBuildingChange");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onActiveBuildingSelected() {
        // Calls made while detached, or without a parent fragment, are dropped.
        if (listener != null) {
            listener.onActiveBuildingChangeInHighZoom();
        }
    }

    @Override
    public void notActiveBuildingSelected() {
        if (listener != null) {
            listener.onNotActiveBuildingInHighZoom();
        }
    }

    @Override
    public void showInfoInterfaceWithName(String buildingName) {
        activeBuildingName.setText(buildingName);
    }

    @Override
    public void hideUserInterface(boolean animated) {
        setViewVisibility(View.INVISIBLE);
        setMarginBottom();
    }

    @Override
    public void showUserInterface(boolean animated) {
        // With the tilt flag off, a show request becomes a hide, so the view stays invisible until
        // neverShowBuildingInfoView(false) or another writer enables the flag.
        if (!featureFlags.isTiltEnabled()) {
            hideUserInterface(false);
            return;
        }
        setMarginBottom();
        setViewVisibility(View.VISIBLE);
    }

    public void setMarginBottom() {
        final Context context = getInfoContext();
        // Before attach there is no context, so the margin is left unchanged. Later calls from
        // onCreateView and the show and hide paths apply it.
        if (context == null) {
            return;
        }
        // The margin is 8 dp normally and 80 dp when global positioning is on, converted through
        // ViewUtils.dpToPx and truncated to int.
        int mBottomMargin = (int) ViewUtils.dpToPx(8, context);
        if (AppPreferences.getInstance(context).isGlobalPositioningEnabled()) {
            mBottomMargin = (int) ViewUtils.dpToPx(80, context);
        }

        ViewUtils.setBottomMargin(goInsideButton, mBottomMargin);
    }

    @Override
    public void showGoToBuilding() {
        goInsideButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideGoToBuilding() {
        goInsideButton.setVisibility(View.GONE);
    }

    @Override
    public void showButtonInfo() {
        infoButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideButtonInfo() {
        infoButton.setVisibility(View.GONE);
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public Context getInfoContext() {
        return getContext();
    }

    @Override
    public void neverShowBuildingInfoView(boolean neverShow) {
        // The flag is written before showUserInterface runs, so a request to show isn't turned
        // straight back into a hide by the tilt check.
        featureFlags.setTiltEnabled(!neverShow);
        if (neverShow) {
            hideUserInterface(false);
        } else {
            showUserInterface(false);
        }
    }

    public void update(@Nullable DoneListener mDoneListener) {
        // The presenter must already be set. The listener argument is not passed on.
        presenter.onUpdate();
    }

    public final void setViewVisibility(final int visibility) {
        // getView() is null before onCreateView and after the view is destroyed, and then the call
        // does nothing.
        View view = getView();
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Must be implemented by the parent fragment to hear when the active building changes, or when
     * there is none, at high zoom.
     */
    public interface ActiveBuildingChangeListener {
        void onActiveBuildingChangeInHighZoom();

        void onNotActiveBuildingInHighZoom();
    }
}
