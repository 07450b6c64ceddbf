/*
 * Runs the map's search toolbar and results list for a SearchPresenter that the constructor
 * creates with this fragment as its view. onCreateView makes the toolbar the activity's support
 * action bar. onViewCreated builds the results RecyclerView with its adapter and routes taps to
 * the presenter. onCreateOptionsMenu styles the SearchView and forwards every query change to
 * presenter.searchFor. The presenter answers through showResults, showNoResults and
 * showNoBuildings, which fill the adapter, and through showSearch, onClose and the show/hide
 * methods, which switch the results panel, toolbar background and up button. searchView stays null
 * until the options menu is created.
 */
package es.zaltaren.maps.library.ui.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import es.zaltaren.maps.internal.BuildingRepository;
import es.zaltaren.maps.internal.Level;
import es.zaltaren.maps.internal.LevelInfo;
import es.zaltaren.maps.internal.LevelDisplay;
import es.zaltaren.maps.internal.LevelListDivider;
import es.zaltaren.maps.internal.MapPresenterView;
import es.zaltaren.maps.internal.MapSelection;
import es.zaltaren.maps.internal.NavigationDrawerHelper;
import es.zaltaren.maps.internal.PoiMarkerInfo;
import es.zaltaren.maps.internal.RecyclerItemClickListener;
import es.zaltaren.maps.internal.SavedMapPoint;
import es.zaltaren.maps.internal.SearchBuildingData;
import es.zaltaren.maps.internal.SearchData;
import es.zaltaren.maps.internal.SearchPresenter;
import es.zaltaren.maps.internal.SearchResultAdapter;
import es.zaltaren.maps.internal.ViewAnimations;
import es.zaltaren.maps.library.R;
import es.zaltaren.maps.library.ui.activity.BuildingsTutorialActivity;
import es.zaltaren.maps.library.ui.search.AbstractSearchViewFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchViewFragment extends AbstractSearchViewFragment {

    public Toolbar toolbar;
    public SearchView searchView = null;
    public SearchPresenter presenter;
    public NavigationDrawerHelper drawerHelper;
    public RecyclerView resultsRecycler;
    public SearchResultAdapter adapter;
    /**
     * Remembers the requested up-button state so onCreateView can apply it once the toolbar is the
     * action bar; setSearchViewButtonVisible stores it even without an activity.
     */
    public boolean searchButtonVisible = true;
    public View searchResultsWrapper;

    public SearchViewFragment() {
        presenter = new SearchPresenter(this);
    }

    @Override
    public void setDrawerToggleHelper(NavigationDrawerHelper toggleHelper) {
        this.drawerHelper = toggleHelper;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zaltaren_menu_search_view, container, false);

        toolbar = view.findViewById(R.id.toolbar_search);
        toolbar.setTitle(getSearchViewPlaceholder());
        toolbar.setTitleTextAppearance(getActivity(), R.style.zaltaren_toolbarText);
        // Tapping anywhere on the toolbar expands the search field, which needs
        // onCreateOptionsMenu to have set searchView.
        toolbar.setOnClickListener(v -> searchView.setIconified(false));

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onClose());
        // Must follow setSupportActionBar, because setSearchViewButtonVisible works through
        // getSupportActionBar, which is null before it.
        setSearchViewButtonVisible(searchButtonVisible);

        // Without this, onCreateOptionsMenu is never called and searchView is never set.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchResultsWrapper = view.findViewById(R.id.recycler_search_results_wrapper);

        // List with all the buildings and its floors.
        resultsRecycler = view.findViewById(R.id.recycler_search_results);
        resultsRecycler.setHasFixedSize(true);
        resultsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        LevelListDivider dividerItemDecoration =
                new LevelListDivider(getResources());
        resultsRecycler.addItemDecoration(dividerItemDecoration);

        // Replaces the layout manager set above with an explicit vertical, non-reversed one; this
        // later call is the one in effect.
        resultsRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Click routing. A null item, or an UNDEFINED entry while the query is empty, opens the
        // tutorial; REORDER_TO_FRONT reuses an existing tutorial instance. Buildings with an id
        // of 0 or less, and any other types, are ignored.
        resultsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), (v, position) -> {
            MapSelection mapSelection = adapter.getItem(position);
            if (mapSelection == null || (searchView.getQuery().length() == 0 &&
                    mapSelection.getType() == MapSelection.SelectionType.UNDEFINED)) {
                Intent intent = new Intent(getContext(), BuildingsTutorialActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            } else if (mapSelection.getType() == MapSelection.SelectionType.POI) {
                presenter.selectPoi(mapSelection.getPoi());
            } else if (mapSelection.getType() == MapSelection.SelectionType.BUILDING &&
                    mapSelection.getBuilding().buildingId > 0) {
                presenter.selectBuilding(mapSelection.getBuilding());
            } else if (mapSelection.getType() == MapSelection.SelectionType.CUSTOMSAVEDPOI) {
                presenter.selectCustomPoi(mapSelection.getCustomPoi());
            }
        }));

        // Created after the touch listener, which only reads adapter when a tap arrives.
        adapter = new SearchResultAdapter(getActivity());
        resultsRecycler.setAdapter(adapter);

        // The drawer helper is optional and must be set before this point to be attached to the
        // toolbar.
        if (drawerHelper != null) {
            drawerHelper.attach(toolbar, null);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.zaltaren_toolbar_menu, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
            styleSearchView(searchView);
        }
        // Checked separately because the menu may have no search item, in which case searchView
        // keeps any value from an earlier menu creation.
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning true marks submit as handled, so SearchView runs no default submit
                    // action; results already follow each keystroke.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    presenter.searchFor(newText);
                    // Returning false leaves SearchView's own handling of text changes in place.
                    return false;
                }
            });
            searchView.setOnCloseListener(this::onClose);
            searchView.setOnSearchClickListener(v -> presenter.openSearch());
            // Any touch on the results list hides the keyboard; returning false lets the list
            // still receive the touch.
            resultsRecycler.setOnTouchListener((view, motionEvent) -> {
                hideKeyboard(view);
                return false;
            });
        }
    }

    @Override
    public boolean onClose() {
        // Reverses showSearch: hides the results, resets the presenter, collapses the search
        // field, hides the up button and restores the fully rounded toolbar.
        ViewAnimations.fadeOut(searchResultsWrapper);
        searchResultsWrapper.setVisibility(View.GONE);
        presenter.reset();
        if (searchView != null) {
            searchView.onActionViewCollapsed();
        }
        setSearchViewButtonVisible(false);
        toolbar.setBackgroundResource(R.drawable.zaltaren_rounded_appbar);
        return super.onClose();
    }

    @Override
    public boolean isSearchVisible() {
        // Guards on resultsRecycler but reads searchResultsWrapper. Both are bound together in
        // onViewCreated, so before that this returns false.
        return resultsRecycler != null && searchResultsWrapper.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showSearch(int visibility) {
        // The given visibility applies only to the panel. The up button, semi-rounded toolbar and
        // active search state are set whatever it is.
        searchResultsWrapper.setVisibility(visibility);
        setSearchViewButtonVisible(true);
        toolbar.setBackgroundResource(R.drawable.zaltaren_semi_rounded_appbar);
        presenter.setSearchActive(true);
    }

    @Override
    public void changeToolbarTitle(String title) {
        // A title that arrives while the fragment is not resumed is dropped, not stored.
        if (isResumed() && toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    @Override
    public void showResults(SearchData data, boolean shouldShowFloors, SavedMapPoint savedMapPoint) {
        super.showResults(data, shouldShowFloors, savedMapPoint);
        // Each building entry is appended. When shouldShowFloors is true, that building's floors
        // are inserted at index 0, ahead of everything added so far. For example, A(a1,a2) then
        // B(b1) gives [b1, a1, a2, A, B].
        List<MapSelection> results = new ArrayList<>();
        for (SearchBuildingData section : data.getSections()) {
            Level buildingDisplay = section.getBuildingDisplay();
            results.add(new MapSelection(buildingDisplay));
            if (shouldShowFloors) {
                List<MapSelection> selections = new ArrayList<>();
                for (LevelInfo levelDisplay : section.getIndoorDisplays()) {
                    levelDisplay.setFloorOrder(
                            this.getFloorNumber(buildingDisplay.items.getAll(), levelDisplay, buildingDisplay)
                    );
                    selections.add(new MapSelection(levelDisplay));
                }
                results.addAll(0, selections);
            }
        }

        // The saved point goes ahead of every floor and building, but only when it has a date and
        // a current building is loaded.
        if (savedMapPoint.getDate() != null && BuildingRepository.getInstance().getCurrentBuilding() != null) {
            results.add(0, new MapSelection(savedMapPoint));
        }
        adapter.setItems(results);
    }

    @Override
    public int getFloorNumber(List<PoiMarkerInfo> markers, LevelInfo levelDisplay, Level buildingDisplay) {
        // Two passes. First, find the marker whose identifier equals the level's floor id and
        // whose floor identifier equals its floor number, and take that marker's floorId. Then
        // return the levelNumber of the building floor with that id. For example, level (12, 3)
        // matches a marker with "12", "3" and floorId 40, and floor 40 with levelNumber 2 gives 2.
        // The last match wins; with no marker match, the result is 0 unless some floor has levelId
        // 0.
        int levelId = 0;
        int order = 0;
        // Find the floor id of the marker that matches the level:
        for (PoiMarkerInfo cartPoi : markers) {
            if (cartPoi.poi.getIdentifier().equals(Integer.toString(levelDisplay.getFloorId())) &&
                    cartPoi.poi.getFloorIdentifier().equals(Integer.toString(levelDisplay.getFloorNumber()))) {
                levelId = cartPoi.floorId;
            }
        }
        // Then look up the order of that floor id in the building levels:
        for (LevelDisplay floor : buildingDisplay.floors) {
            if (floor.levelId == levelId) {
                order = floor.levelNumber;
            }
        }
        return order;
    }

    @Override
    public void showNoResults() {
        super.showNoResults();
        // The message is added through addSearchResult after super's handling, rather than passed
        // to setItems as a list.
        adapter.addSearchResult(getString(R.string.zaltaren_no_results_found));
    }

    @Override
    public void showNoBuildings() {
        super.showNoBuildings();
        adapter.addSearchResult(getString(R.string.zaltaren_no_data_available));
    }

    @Override
    public void showSearchFragment() {
        // commitAllowingStateLoss lets the transaction run even after the activity saved its
        // state, at the cost of that change being lost if state is restored.
        if (!isDetached()) {
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .show(this)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void hideSearchFragment() {
        if (!isDetached()) {
            // Uses the same fade pair as showSearchFragment, so showing and hiding animate alike.
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .hide(this)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public MapPresenterView getPresenter() {
        return presenter;
    }

    @Override
    public void setSearchViewButtonVisible(boolean visible) {
        searchButtonVisible = visible;
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(visible);
        }
    }

    /**
     * Needs an attached activity to reach the input method service.
     */
    public final void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public final void styleSearchView(SearchView searchView) {
        // Looks up SearchView's internal child views by id. search_src_text is fetched twice, as a
        // TextView for the text colour and as an EditText for the hint colour.
        ImageView searchIcon = searchView.findViewById(R.id.search_button);
        ImageView closeIcon = searchView.findViewById(R.id.search_close_btn);
        TextView textView = searchView.findViewById(R.id.search_src_text);
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchIcon.setImageResource(R.drawable.zaltaren_ic_action_search);
        closeIcon.setImageResource(R.drawable.zaltaren_ic_action_cancel);

        textView.setTextColor(Color.BLACK);
        searchEditText.setHintTextColor(Color.LTGRAY);
    }
}
