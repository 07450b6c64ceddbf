/*
 * Lets the map screen drive search. It can show or hide the search fragment, control its button
 * and placeholder, set a state listener and attach the drawer helper. It also reaches the
 * presenter and context the search works with.
 */
package es.zaltaren.maps.internal;

import android.content.Context;

/**
 * Extends SearchBarView with search fragment visibility, placeholder text, state listening and
 * drawer handling.
 */
public interface SearchViewComponent extends SearchBarView {

    boolean onClose();

    public MapPresenterView getPresenter();

    void showSearchFragment();

    void hideSearchFragment();

    void setSearchViewStateChangeListener(SearchViewStateChangeListener listener);

    Context getContext();

    void setSearchViewButtonVisible(boolean visible);

    void setSearchViewPlaceholder(String placeholder);

    String getSearchViewPlaceholder();

    void setDrawerToggleHelper(NavigationDrawerHelper drawerToggleHelper);
}
