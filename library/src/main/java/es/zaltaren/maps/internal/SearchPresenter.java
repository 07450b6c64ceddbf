/*
 * Drives the search view. Each query builds a SearchRequest over the building repository, maps its
 * buildings and POIs into sections, and shows either no buildings, no results or the results.
 * Whether POIs are loaded and how results are shown depend on the searchActive flag, which the
 * caller sets and reset clears. Building, display and custom POI changes close the search before
 * the parent handles them, and a geofence suspend or resume closes or reopens it.
 */
package es.zaltaren.maps.internal;

import android.view.View;

import androidx.annotation.Nullable;

import es.zaltaren.sdk.model.cartography.Geofence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchPresenter extends MapPositioningListener implements DisplayListener {

    public final static String TAG = "ea";

    /**
     * Every search call reads this flag: it decides whether POIs are loaded and is passed on to
     * showResults.
     */
    public boolean searchActive;

    public final BuildingConverter converter = new BuildingConverter();
    public final PoiMapper poiMapper = new PoiMapper();

    public SearchPresenter(SearchViewComponent searchView) {
        super(searchView);
    }

    /**
     * The empty search is run again once the search is active, so the opened list holds every
     * building and POI.
     */
    public void openSearch() {
        super.searchView.showSearch(View.VISIBLE);
        search("");
    }

    @Override
    public void onSessionChanged(boolean newSession) {
        // The empty search is issued before the parent sees the session change.
        search("");
        super.onSessionChanged(newSession);
    }

    public void searchFor(String query) {
        search(query);
    }

    public void setSearchActive(boolean searchActive) {
        this.searchActive = searchActive;
    }

    /**
     * Called when the search closes; the next results are shown as for an inactive search.
     */
    public void reset() {
        this.searchActive = false;
    }

    /**
     * A level with an id of zero or less is ignored entirely. The search is not closed and the
     * change is not forwarded.
     */
    @Override
    public void onBuildingChanged(Level level) {
        if (level.buildingId > 0) {
            super.searchView.onClose();
            super.onBuildingChanged(level);
        }
    }

    @Override
    public void onDisplaySelected(LevelInfo levelInfo) {
        // A level info without a floor id is ignored: the search stays open and nothing is
        // forwarded.
        if (levelInfo.hasFloorId()) {
            super.searchView.onClose();
            super.onDisplaySelected(levelInfo);
        }
    }

    @Override
    public void onCustomPoiChanged(SavedMapPoint milestone) {
        super.searchView.onClose();
        super.onCustomPoiChanged(milestone);
    }

    /**
     * The place argument is not read; the title always becomes the search placeholder.
     */
    public void resetTitle(@Nullable BuildingState place) {
        this.searchView.changeToolbarTitle(this.searchView.getSearchViewPlaceholder());
    }

    @Override
    public void onPositioningStopped() {
        resetTitle(null);
    }

    @Override
    public void onItemSelected(GeofenceEventHolder holder) {
        /* Empty */
    }

    @Override
    public void onClose() {
        this.searchView.onClose();
    }

    @Override
    public void onOpenSearch() {
        super.searchView.showSearchFragment();
    }

    @Override
    public void onGeofenceShown(Geofence geofence) {
        // Empty
    }

    @Override
    public void onGeofenceSkipped() {
        // Empty
    }

    @Override
    public void onGeofenceSuspended() {
        onClose();
    }

    @Override
    public void onGeofenceResumed() {
        onOpenSearch();
    }

    /**
     * Returns true only when the back press closed a visible search; otherwise the caller must
     * handle the press.
     */
    @Override
    public boolean consumeBackPress() {
        if (searchView.isSearchVisible()) {
            searchView.onClose();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sections follow the order of buildings. A building with no entry in pois gets an empty list
     * instead of null.
     */
    public final SearchData mapResults(List<BuildingState> buildings, HashMap<BuildingState, List<PlaceItem>> pois) {
        List<SearchBuildingData> sections = new ArrayList<>();
        for (BuildingState building : buildings) {
            // For example, two buildings where only the first has a pois entry give two sections,
            // and the second section has an empty POI list.
            SearchBuildingData item = new SearchBuildingData(converter.convert(building), pois.containsKey(building) ? poiMapper.toPois(pois.get(building)) : new ArrayList<>());
            sections.add(item);
        }
        return new SearchData(sections);
    }

    public final void search(String query) {
        // Only active buildings are requested while the map state is active, and POIs are
        // requested only while searchActive is true.
        new SearchRequest(BuildingRepository.getInstance())
            .setActiveOnly(MapState.getInstance().isActive())
            .setLoadPois(searchActive)
            .setQuery(query)
            .execute(new SearchRequest.Callback() {
                @Override
                public void onResults(List<BuildingState> buildings, HashMap<BuildingState, List<PlaceItem>> pois) {
                    final SearchData data = mapResults(buildings, pois);
                    new StringBuilder().append("onResults: ").append(data);
                    boolean searchEmpty = data.getSections().isEmpty();
                    // An empty query with no sections means there are no buildings at all, while a
                    // non-empty query with no sections means nothing matched.
                    if (query.isEmpty() && searchEmpty) {
                        searchView.showNoBuildings();
                    } else if (searchEmpty) {
                        searchView.showNoResults();
                    } else {
                        // Results are shown together with the custom POI saved in preferences,
                        // which is rebuilt on each result.
                        final SavedMapPoint custom = new SavedMapPoint(AppPreferences.getInstance(searchView.getContext()).getCustomSavedPoi());
                        searchView.showResults(data, searchActive, custom);
                    }
                }

                // A failed search leaves the view unchanged.
                @Override
                public void onError() {
                }
            });
    }

}
