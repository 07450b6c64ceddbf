package es.zaltaren.maps.library.ui.fragments;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import es.zaltaren.maps.library.R;
import es.zaltaren.wayfinding.TestHost;

@RunWith(RobolectricTestRunner.class)
public class SearchProbeTest {

    @Test
    public void probe() {
        TestHost host = TestHost.loaded();
        System.out.println("results " + host.results);
        host.idle();
        SearchViewFragment f = (SearchViewFragment) host.activity.getSupportFragmentManager().findFragmentById(R.id.zaltaren_search_view_default_target);
        System.out.println("fragment " + f + " sv " + (f == null ? null : f.searchView));
        f.searchView.setIconified(false);
        host.idle();
        System.out.println("visible " + f.isSearchVisible());
        f.searchView.setQuery("caf", false);
        host.idle();
        for (int i = 0; i < f.adapter.getItemCount(); i++) {
            System.out.println("row " + f.adapter.getItem(i).getType() + " " + f.adapter.getItem(i).getName());
        }
        System.out.println("recycler children " + f.resultsRecycler.getChildCount());
    }
}
