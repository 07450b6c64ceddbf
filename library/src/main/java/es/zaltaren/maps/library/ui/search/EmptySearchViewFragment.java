/*
 * Search fragment that does nothing: every view method is empty, isSearchVisible reports false and
 * getFloorNumber returns 0. It overrides onClose and the three result methods without calling
 * super, so a listener set through the base class is never told that the search opened or closed.
 * Its presenter is a NoOpPositioningListener bound to this fragment.
 */
package es.zaltaren.maps.library.ui.search;

import android.content.Context;

import androidx.annotation.Nullable;

import es.zaltaren.maps.internal.Level;
import es.zaltaren.maps.internal.LevelInfo;
import es.zaltaren.maps.internal.MapPresenterView;
import es.zaltaren.maps.internal.NavigationDrawerHelper;
import es.zaltaren.maps.internal.NoOpPositioningListener;
import es.zaltaren.maps.internal.PoiMarkerInfo;
import es.zaltaren.maps.internal.SavedMapPoint;
import es.zaltaren.maps.internal.SearchData;

import java.util.List;

public class EmptySearchViewFragment extends AbstractSearchViewFragment {

    /**
     * The presenter is built when the field is initialised, before the fragment is attached, so
     * getPresenter never returns null.
     */
    public final MapPresenterView presenter = new NoOpPositioningListener(this);

    @Override
    public boolean onClose() {
        return false;
    }

    @Override
    public MapPresenterView getPresenter() {
        return presenter;
    }

    @Nullable
    @Override
    public Context getContext() {
        // Returns null while the fragment is not attached to a host.
        return super.getContext();
    }

    @Override
    public void hideSearchFragment() {

    }

    @Override
    public void setSearchViewButtonVisible(boolean shouldShow) {

    }

    @Override
    public boolean isSearchVisible() {
        return false;
    }

    @Override
    public void showSearchFragment() {

    }

    @Override
    public void setDrawerToggleHelper(NavigationDrawerHelper drawerToggleHelper) {

    }

    @Override
    public int getFloorNumber(List<PoiMarkerInfo> filteredPoiInfos, LevelInfo levelInfo, Level selectedLevel) {
        return 0;
    }

    @Override
    public void showSearch(int viewVisibility) {

    }

    @Override
    public void changeToolbarTitle(String title) {

    }

    @Override
    public void showResults(SearchData result, boolean isDefaultBuilding, SavedMapPoint poi) {

    }

    @Override
    public void showNoResults() {

    }

    @Override
    public void showNoBuildings() {

    }
}
