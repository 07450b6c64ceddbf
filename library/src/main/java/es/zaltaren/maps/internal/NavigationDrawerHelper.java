/*
 * Connects a toolbar to a drawer layout through an ActionBarDrawerToggle and passes drawer open
 * and close events, along with toolbar navigation clicks, on to registered listeners. attach
 * stores the toolbar and an optional listener, and builds the toggle only when drawerLayout is
 * already set. Nothing in this class assigns drawerLayout, so it has to be set before attach for a
 * toggle to exist.
 */
package es.zaltaren.maps.internal;

import android.app.Activity;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import es.zaltaren.maps.library.R;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerHelper {

    public final Activity activity;
    public final List<DrawerListener> listeners;
    public ActionBarDrawerToggle drawerToggle;
    public Toolbar toolbar;
    public DrawerLayout drawerLayout;


    public NavigationDrawerHelper(Activity activity) {
        this.activity = activity;
        listeners = new ArrayList<>();
    }


    public void attach(Toolbar toolbar, @Nullable DrawerListener listener) {
        this.toolbar = toolbar;
        if (listener != null) {
            // Listeners accumulate across attach calls; null is skipped and duplicates are kept,
            // so a listener added twice is notified twice.
            listeners.add(listener);
        }
        if (this.drawerLayout != null) {
            setupDrawerToggle();
        }
    }

    public final void setupDrawerToggle() {
        this.drawerToggle = drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, toolbar, R.string.zaltaren_navigation_drawer_open, R.string.zaltaren_navigation_drawer_close) {

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                // The toggle's own handling runs first, so the indicator is updated before
                // listeners react.
                super.onDrawerOpened(drawerView);
                for (DrawerListener listener: listeners) {
                    listener.onDrawerOpened(drawerView);
                }
            }

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                for (DrawerListener listener: listeners) {
                    listener.onDrawerClosed(view);
                }
            }
        };


        // Registering the toggle on the layout is what lets the overridden open and close
        // callbacks fire.
        drawerLayout.addDrawerListener(drawerToggle);

        // Forwards toolbar navigation clicks to the listeners
        drawerToggle.setToolbarNavigationClickListener((view) -> {
            for (DrawerListener listener : listeners) {
                listener.onNavigationClick(view);
            }
        });

        // syncState matches the indicator to the drawer's current open or closed state once wiring
        // is complete.
        drawerToggle.syncState();
    }

    public interface DrawerListener {

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onNavigationClick(View view);
    }


}
