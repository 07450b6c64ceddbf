/*
 * Base fragment for search views that keeps the placeholder text and a state-change listener for
 * its subclasses. Each of the three result methods reports the search as opened, and onClose
 * reports it as closed, but only while a listener is set. onDetach drops the listener, so a
 * detached fragment sends no more notifications until a new listener is set. Subclasses supply the
 * showing, hiding and presenter access.
 */
package es.zaltaren.maps.library.ui.search;

import androidx.fragment.app.Fragment;

import es.zaltaren.maps.internal.NavigationDrawerHelper;
import es.zaltaren.maps.internal.Level;
import es.zaltaren.maps.internal.LevelInfo;
import es.zaltaren.maps.internal.MapPresenterView;
import es.zaltaren.maps.internal.PoiMarkerInfo;
import es.zaltaren.maps.internal.SavedMapPoint;
import es.zaltaren.maps.internal.SearchData;
import es.zaltaren.maps.internal.SearchViewComponent;
import es.zaltaren.maps.internal.SearchViewStateChangeListener;

import java.util.List;

public abstract class AbstractSearchViewFragment extends Fragment implements SearchViewComponent {

    public String searchViewPlaceholder;

    public SearchViewStateChangeListener searchViewStateChangeListener;

    @Override
    public abstract void showSearchFragment();

    @Override
    public abstract void hideSearchFragment();

    @Override
    public abstract void setSearchViewButtonVisible(boolean shouldShow);

    @Override
    public abstract void setDrawerToggleHelper(NavigationDrawerHelper helper);

    @Override
    public abstract MapPresenterView getPresenter();

    /**
     * This is not part of SearchViewComponent, so each subclass decides how a floor number is
     * derived from the markers and levels.
     */
    public abstract int getFloorNumber(List<PoiMarkerInfo> markers, LevelInfo levelInfo, Level selectedLevel);

    @Override
    public void setSearchViewStateChangeListener(SearchViewStateChangeListener listener) {
        this.searchViewStateChangeListener = listener;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is cleared after super.onDetach, so any later onClose or show call sends
        // nothing.
        searchViewStateChangeListener = null;
    }

    @Override
    public boolean onClose() {
        if (searchViewStateChangeListener != null) {
            searchViewStateChangeListener.onSearchClosed();
        }
        // Returns false in every case, whether or not a listener was notified.
        return false;
    }

    @Override
    public void showResults(SearchData result, boolean isDefaultBuilding, SavedMapPoint poi) {
        if (searchViewStateChangeListener != null) {
            searchViewStateChangeListener.onSearchOpened();
        }
    }

    @Override
    public void showNoResults() {
        if (searchViewStateChangeListener != null) {
            searchViewStateChangeListener.onSearchOpened();
        }
    }

    @Override
    public void showNoBuildings() {
        if (searchViewStateChangeListener != null) {
            searchViewStateChangeListener.onSearchOpened();
        }
    }

    @Override
    public void setSearchViewPlaceholder(String text) {
        searchViewPlaceholder = text;
    }

    @Override
    public String getSearchViewPlaceholder() {
        return searchViewPlaceholder;
    }
}
