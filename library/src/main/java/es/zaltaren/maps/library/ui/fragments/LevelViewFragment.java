/*
 * Shows a vertical list of a building's levels inside a parent fragment and relays between that
 * list and a LevelPickerPresenter. onViewCreated builds the RecyclerView with a LevelAdapter. The
 * presenter, set through setPresenter, pushes levels and selections back through the
 * LevelPickerView callbacks, and these mostly end in selectLevel updating the adapter model and
 * scroll position. Taps on a row go through onClick to the presenter, and requests to show or hide
 * the picker go to the parent fragment, which onAttach takes as the LevelPickerListener.
 * setPresenter must run before update, onClick or the enable and disable calls, and the view must
 * exist before any call that touches adapter or recyclerView.
 */
package es.zaltaren.maps.library.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import es.zaltaren.maps.internal.DoneListener;
import es.zaltaren.maps.internal.ItemClickListener;
import es.zaltaren.maps.internal.Level;
import es.zaltaren.maps.internal.LevelAdapter;
import es.zaltaren.maps.internal.LevelDisplay;
import es.zaltaren.maps.internal.LevelPickerPresenter;
import es.zaltaren.maps.internal.LevelPickerView;
import es.zaltaren.maps.internal.MapFeatureFlags;
import es.zaltaren.maps.internal.MapState;
import es.zaltaren.maps.internal.RecyclerItemClickListener;
import es.zaltaren.maps.internal.ViewUtils;
import es.zaltaren.maps.library.R;
import es.zaltaren.maps.library.ui.view.CustomLinearLayoutManager;

import java.util.List;

public class LevelViewFragment extends Fragment
        implements LevelPickerView, ItemClickListener {

    public LevelPickerPresenter presenter;
    public LevelAdapter adapter;

    /**
     * Null when there is no parent fragment or after onDetach; the picker callbacks check it
     * before use.
     */
    public LevelPickerListener listener;

    public RecyclerView recyclerView;
    public ImageView floorMarkTop;
    public ImageView floorMarkBottom;

    /**
     * A level list with fewer than this many entries hides both floor marks, so with 3 levels they
     * are GONE and with 4 they are VISIBLE.
     */
    public static final int MIN_TO_SCROLL = 4;

    /**
     * Shared flags: show() reads the labels flag and neverShowLevelPicker writes it, so a value
     * stored there affects later show calls.
     */
    public MapFeatureFlags settings = MapFeatureFlags.getInstance();

    /**
     * Only the parent's child fragment manager shows this fragment, so nothing happens without a
     * parent or while labels are disabled; commitAllowingStateLoss lets the transaction run even
     * after the host saved its state, at the risk of it being lost on restore.
     */
    public void show() {
        Fragment parent = getParentFragment();
        if (parent != null && settings.isLabelsEnabled()) {
            parent.getChildFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .show(this)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Unlike show, hiding does not depend on the labels flag.
     */
    public void hide() {
        Fragment parent = getParentFragment();
        if (parent != null) {
            parent.getChildFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .hide(this)
                    .commitAllowingStateLoss();
        }
    }

    public void setPresenter(LevelPickerPresenter presenter) {
        this.presenter = presenter;
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.zaltaren_level_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        floorMarkTop = view.findViewById(R.id.zaltaren_floor_selector_mark_top);
        floorMarkBottom = view.findViewById(R.id.zaltaren_floor_selector_mark_bottom);
        recyclerView = view.findViewById(R.id.recycler_level_list);
        // The adapter and list are only created here, so clear, selectLevel and the other view
        // methods hit a null field if called before the view exists.
        adapter = new LevelAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        // Row taps reach onClick through this listener, with the tapped adapter position.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), this));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A null parent casts without error and leaves listener null; only a parent of another
            // type throws, and the rethrown exception names that parent's class.
            this.listener = (LevelPickerListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().getClass().toString() +
                    " must implement ActiveBuildingChange");
        }
    }

    @Override public void onDetach() {
        super.onDetach();
        // Dropping the parent reference here turns later show and hide picker callbacks into
        // no-ops.
        this.listener = null;
    }

    @Override
    public Context getContent() {
        return getContext();
    }

    @Override
    public void showLevelPicker() {
        if (listener != null) {
            listener.onShowLevelPicker();
        }
    }

    @Override
    public void hideLevelPicker() {
        if (listener != null) {
            listener.onHideLevelPicker();
        }
        // Emptying the adapter also means the next selectLevel sees zero items and scrolls,
        // because it treats an empty list like a building change.
        clear();
    }

    @Override
    public void scrollToSelectedLevel(Level level) {
        LinearLayoutManager layoutManager =
                ((LinearLayoutManager) recyclerView.getLayoutManager());

        // Both positions are RecyclerView.NO_POSITION when no row is fully visible, so any
        // selected index then counts as outside the range.
        int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();

        // Scrolls only when the selected row is not fully shown: with rows 2 to 5 fully visible,
        // index 7 scrolls and index 3 does not.
        if (level.selectedFloorIndex < firstVisiblePosition || level.selectedFloorIndex > lastVisiblePosition) {
            recyclerView.scrollToPosition(level.selectedFloorIndex);
        }
    }

    @Override
    public void onLevelsFromActiveBuilding(Level selected, List<LevelDisplay> items) {
        // The item list only drives the floor marks here; the adapter content comes from the
        // selected Level through selectLevel.
        if (items.size() < MIN_TO_SCROLL) {
            setFloorMarksVisibility(View.GONE);
        } else {
            setFloorMarksVisibility(View.VISIBLE);
        }
        selectLevel(selected);
    }

    @Override
    public void onErrorRetrievingLevels(String error) {
    }

    public void onLevelChange(Level level) {
        selectLevel(level);
    }

    public void enableLevelPicker() {
        setLevelPickerEnabled(true, false);
    }

    public void disableLevelPicker() {
        setLevelPickerEnabled(false, true);
    }

    public void clear() {
        adapter.clearLevels();
    }

    @Override
    public void neverShowLevelPicker(boolean appThemeHasNoFloorsList) {
        // The flag is stored before show runs, so show sees labels enabled exactly when the theme
        // has a floor list.
        settings.setLabelsEnabled(!appThemeHasNoFloorsList);
        if (appThemeHasNoFloorsList)
            hide();
        else
            show();
    }

    public void update(@Nullable DoneListener callback) {
        // The presenter reloads levels with the callback passed through, and the bottom margin is
        // recomputed right away rather than after loading.
        presenter.loadLevelsWithCallback(callback);
        setMarginBottom();
    }

    @Override
    public void onClick(View view, int position) {
        LevelDisplay level = adapter.getLevel(position);
        // The busy flag on the shared map state is cleared before the presenter handles the
        // selection.
        MapState.getInstance().setBusy(false);
        presenter.onLevelSelected(level);
    }

    @Override
    public void onInfoModuleStateChange(boolean empty) {
        setMarginBottom();
    }

    public void setMarginBottom() {
        final Context ctx = getContext();
        final View view = getView();

        // Returns early while the fragment has no context or view, so a call before onCreateView
        // or after detach does nothing.
        if (ctx == null || view == null) {
            return;
        }

        float bottom = getResources()
                .getDimension(R.dimen.zaltaren_level_list_margin_with_infoview);
        // The margin with the info view is the default; the one without it is used only while tilt
        // is disabled in the shared flags.
        if (!MapFeatureFlags.getInstance().isTiltEnabled()){
            bottom = getResources().getDimension(R.dimen.zaltaren_level_list_margin_without_infoview);
        }

        // The dimension is a float in pixels and is truncated to int, so 12.7 becomes 12.
        ViewUtils.setViewBottomMargin(view, (int) bottom);
    }

    public interface LevelPickerListener {
        void onShowLevelPicker();

        void onHideLevelPicker();
    }

    public LevelPickerPresenter getPresenter() {
        return presenter;
    }

    public final void setFloorMarksVisibility(final int visibility) {
        floorMarkTop.setVisibility(visibility);
        floorMarkBottom.setVisibility(visibility);
    }

    /**
     * The view flag and the presenter flag always end up opposite: enabling sets the list enabled
     * and the presenter not disabled, and disabling does the reverse.
     */
    public final void setLevelPickerEnabled(boolean viewEnabled, boolean presenterDisabled) {
        recyclerView.setEnabled(viewEnabled);
        presenter.setLevelPickerDisabled(presenterDisabled);
    }

    public final void selectLevel(final Level level) {
        // Evaluates as the negation of (itemCount != 0 && same buildingId), because && binds
        // tighter than ?:. An empty adapter or a level from another building sets it, while the
        // same building with items present leaves it false, and short-circuiting means getModel is
        // not read while the adapter is empty.
        final boolean mustScrollToTop = adapter.getItemCount() != 0
                && level.buildingId == adapter.getModel().buildingId ? false : true;

        adapter.setModel(level);

        if (mustScrollToTop) {
            // The last index is taken after setModel, so it reflects the new level count; with 6
            // levels it scrolls to position 5.
            final int bottom = adapter.getItemCount() - 1;
            recyclerView.scrollToPosition(bottom);
        }
    }
}
