package es.zaltaren.maps.library.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import es.zaltaren.maps.internal.Completion;
import es.zaltaren.maps.library.R;
import es.zaltaren.maps.library.ui.fragments.FirstStepsTutorialPageFragment;

/**
 * This is the public activity used to show the user the first steps tutorial.
 */

public class FirstStepsTutorialActivity extends FragmentActivity implements Completion {

    /**
     * Page count. It is also passed to every page fragment as its total.
     */
    private static final int NUM_PAGES = 7;

    public ViewPager viewPager;
    public PagerAdapter pagerAdapter;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.zaltaren_activity_first_tutorial_screen_slide);

        // Instantiate a ViewPager and a PagerAdapter.
        viewPager = findViewById(R.id.pager);
        pagerAdapter = new FirstStepsPagerAdapter(getSupportFragmentManager());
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

    public class FirstStepsPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Outer activity reference, handed to each page as its delegate.
         */
        public final FirstStepsTutorialActivity mActivity = FirstStepsTutorialActivity.this;

        public FirstStepsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * A new fragment is created for each requested position. It is given the activity as
         * delegate, its position and the total page count.
         */
        @Override public Fragment getItem(int position) {
            FirstStepsTutorialPageFragment fragment = new FirstStepsTutorialPageFragment();
            fragment.delegate = mActivity;
            fragment.setPosition(position);
            fragment.setCount(getCount());
            return fragment;
        }

        @Override public int getCount() {
            return NUM_PAGES;
        }
    }

    /**
     * Called by a page through its delegate, and ends the tutorial.
     */
    @Override public void onComplete() {
        finish();
    }
}
