package es.zaltaren.maps.library.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import es.zaltaren.maps.internal.VoidAction;
import es.zaltaren.maps.library.R;
import es.zaltaren.maps.library.ui.fragments.BuildingsTutorialFragment;

/**
 * This is the public activity used to show the user how to create a new building.
 */

public class BuildingsTutorialActivity extends FragmentActivity implements VoidAction {

    /**
     * Page count. It is also passed to every page fragment as its total.
     */
    private static final int NUM_PAGES = 5;

    public ViewPager viewPager;
    public PagerAdapter pagerAdapter;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.zaltaren_activity_buildings_tutorial);

        // Instantiate a ViewPager and a PagerAdapter.
        viewPager = findViewById(R.id.building_creation_pager);
        pagerAdapter = new BuildingsTutorialPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    @Override public void onBackPressed() {
        if (viewPager.getCurrentItem() == 0) {
            // If the user is currently looking at the first step, allow the system to handle the
            // Back button. This calls finish() on this activity and pops the back stack.
            super.onBackPressed();
        } else {
            // Otherwise, select the previous step.
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    /**
     * Lets a tutorial page close the whole activity through its delegate.
     */
    @Override public void execute() {
        finish();
    }

    /**
     * A pager adapter that shows the building tutorial pages in sequence.
     */
    public class BuildingsTutorialPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Outer activity reference, handed to each page as its delegate.
         */
        public final BuildingsTutorialActivity mActivity = BuildingsTutorialActivity.this;

        public BuildingsTutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * A new fragment is created for each requested position. It is given the activity as
         * delegate, its position and the total page count.
         */
        @Override public Fragment getItem(int position) {
            BuildingsTutorialFragment fragment = new BuildingsTutorialFragment();
            fragment.delegate = mActivity;
            fragment.setPosition(position);
            fragment.setCount(getCount());
            return fragment;
        }

        @Override public int getCount() {
            return NUM_PAGES;
        }
    }
}
