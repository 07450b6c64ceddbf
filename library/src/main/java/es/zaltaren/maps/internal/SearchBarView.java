/*
 * Implemented by the search UI; showResults receives the matched data with a flag for showing
 * floors and a saved map point.
 */
package es.zaltaren.maps.internal;

/**
 * View contract for showing search, result lists and the empty states.
 */
public interface SearchBarView {
    boolean isSearchVisible();

    void showSearch(int visibility);

    void changeToolbarTitle(String title);

    void showResults(SearchData searchData,boolean shouldShowFloors,SavedMapPoint savedMapPoint);

    void showNoResults();

    void showNoBuildings();

}
