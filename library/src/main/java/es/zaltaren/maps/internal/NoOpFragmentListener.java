/*
 * Subclasses BaseSearchView with empty bodies for every overridden callback, covering results,
 * clearing, search start and dismissal, item clicks and filter selection; only the constructor
 * does work, passing the activity on to BaseSearchView.
 */
package es.zaltaren.maps.internal;

import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;

public class NoOpFragmentListener extends BaseSearchView {

    public NoOpFragmentListener(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void showResult(String id, String content) {
    }

    @Override
    public void clearSearch() {

    }

    @Override
    public void onSearchDismissed() {
    }

    @Override
    public void onSearchStarted() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onFilterSelected(NavigationDrawerHelper item) {

    }

}
