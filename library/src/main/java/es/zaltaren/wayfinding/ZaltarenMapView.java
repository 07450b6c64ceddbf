/*
 * Embeds the maps library in a layout. Every constructor runs init, which inflates the view's own
 * layout, reads XML attributes, builds LibrarySettings, creates a ZaltarenMapsLibrary aimed at a
 * container inside that layout, registers this view as its listener and starts loading. When
 * loading succeeds, onSuccess applies the attributes the settings do not carry and marks the view
 * ready; errors mark it failed. The ready and callbackInvoked fields let the OnMapReadyCallback
 * fire once, whether it is set before or after the result. Once the library exists, every addView
 * and removeView overload forwards to it.
 */
package es.zaltaren.wayfinding;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import es.zaltaren.maps.internal.BuildingKey;
import es.zaltaren.maps.internal.CredentialsProvider;
import es.zaltaren.maps.library.R;

/**
 * This view show the information of the cartography on the screen.
 */
public class ZaltarenMapView extends FrameLayout implements ZaltarenMapsListener {

    /**
     * Used in the exception message thrown when the context is not a FragmentActivity.
     */
    public static final String TAG = ZaltarenMapView.class.getSimpleName();

    public OnMapReadyCallback onMapReadyCallback = null;


    @Nullable
    private BuildingKey getCredentialsFromManifest() {
        CredentialsProvider provider = new CredentialsProvider();
        BuildingKey credentials = provider.readCredentials(getContext());
        if (credentials == null) {
            notifyError();
        }
        return credentials;
    }

    /**
     * Null while init inflates, so the layout's own children reach FrameLayout.addView. It is set
     * afterwards, so children declared inside this view in XML, which the inflater adds after the
     * constructor returns, are forwarded to the library.
     */
    public ZaltarenMapsLibrary library = null;

    /**
     * ready stays null until a result arrives and becomes false on any error. callbackInvoked keeps
     * the callback from firing more than once.
     */
    public Boolean ready = null;
    public boolean callbackInvoked = false;

    /**
     * These defaults match the ones readAttributes passes to getBoolean, so a view built in code
     * without attributes behaves like one whose layout sets none.
     */
    public boolean hasSearchView = true;
    public boolean hasPositioningFab = true;
    public boolean hasGetMeToPoiFab = true;
    public boolean hasFloorsList = true;
    public boolean hasInfoView = true;
    public boolean useDashboardTheme = false;
    public String searchViewPlaceholder = null;
    public boolean enableOneBuildingMode = false;
    public boolean enableAutostartPositioning = false;
    /**
     * Null unless the layout sets it; onSuccess passes it as is to enableOneBuildingMode and
     * startPositioning.
     */
    public String activeBuildingId = null;
    public String userPositionIcon = null;
    public String userPositionArrowIcon = null;
    public boolean useRemoteConfig = false;
    public boolean enableNavigationIndications = true;


    public ZaltarenMapView(Context context) {
        super(context);
        // With null attributes, readAttributes does nothing and every field keeps its initializer.
        init(context, null);
    }

    public ZaltarenMapView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ZaltarenMapView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ZaltarenMapView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }


    public void init(Context context, @Nullable AttributeSet attrs) {

        // Inflating first puts the library target container in place before the library is created
        // with its id.
        inflate(context, R.layout.zaltaren_map_view, this);

        readAttributes(context, attrs);

        // Only some attributes go into the settings. The FAB, floors list, info view, one-building
        // and autostart options are applied later through library calls in onSuccess.
        final LibrarySettings settings = new LibrarySettings();
        settings.setCredentials(getCredentialsFromManifest());
        settings.setHasSearchView(hasSearchView);
        settings.setSearchViewPlaceholder(searchViewPlaceholder);
        settings.setUseDashboardTheme(useDashboardTheme);
        settings.setUserPositionIcon(userPositionIcon);
        settings.setUserPositionArrowIcon(userPositionArrowIcon);
        settings.setUseRemoteConfig(useRemoteConfig);
        settings.setShowNavigationIndications(enableNavigationIndications);

        // The library is built with a FragmentActivity; any other Context, including a wrapper
        // around an activity, throws.
        if (context instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) context;
            library = new ZaltarenMapsLibrary(R.id.zaltaren_maps_library_target, activity, settings);
            // Registered before load() so that the results load reports reach this view.
            library.setZaltarenMapsListener(this);
            library.load();
        } else {
            throw new UnsupportedConfigurationException("FragmentActivity required to work with " + TAG);
        }
    }

    @Override
    public void onSuccess() {
        // With one-building mode on and no building id attribute, null is passed; with the mode
        // off, it is released explicitly.
        if (enableOneBuildingMode) {
            library.enableOneBuildingMode(activeBuildingId);
        } else {
            library.releaseOneBuildingMode();
        }

        if (enableAutostartPositioning) {
            library.startPositioning(activeBuildingId);
        }

        library.setPositioningFabVisible(hasPositioningFab);
        library.setGetMeToPoiFabVisible(hasGetMeToPoiFab);
        library.setFloorsListVisible(hasFloorsList);
        library.setInfoViewVisible(hasInfoView);
        // Ready is signalled last, so the callback receives a map already configured from the
        // attributes.
        notifyReady();
    }

    @Override
    public void onError(int errorCode) {
        // The error code is dropped because OnMapReadyCallback.onError takes no arguments.
        notifyError();
    }


    public void setOnMapReadyCallback(OnMapReadyCallback onMapReadyCallback) {
        // Notifying right away covers a callback set after the result is known. Once a callback
        // has been invoked, setting another one has no effect.
        this.onMapReadyCallback = onMapReadyCallback;
        notifyCallback();
    }

    /**
     * All overloads route the same way: to FrameLayout itself before init has created the library,
     * and to the library after.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (library == null) {
            super.addView(child, index, params);
        } else {
            library.addView(child, index, params);
        }
    }

    @Override
    public void addView(View child, int index) {
        if (library == null) {
            super.addView(child, index);
        } else {
            library.addView(child, index);
        }
    }

    @Override
    public void addView(View child) {
        if (library == null) {
            super.addView(child);
        } else {
            library.addView(child);
        }
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        if (library == null) {
            super.addView(child, params);
        } else {
            library.addView(child, params);
        }
    }

    @Override
    public void addView(View child, int width, int height) {
        if (library == null) {
            super.addView(child, width, height);
        } else {
            library.addView(child, width, height);
        }
    }

    @Override
    public void removeView(View view) {
        if (library == null) {
            super.removeView(view);
        } else {
            library.removeView(view);
        }
    }

    @Override
    public void removeViewAt(int index) {
        if (library == null) {
            super.removeViewAt(index);
        } else {
            library.removeViewAt(index);
        }
    }

    public final void readAttributes(Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            Resources.Theme theme = context.getTheme();
            @SuppressLint("Recycle")
            TypedArray arr = theme.obtainStyledAttributes(attrs, R.styleable.zaltaren_ZaltarenMapView, 0, 0);

            // Each default equals the field's initializer; getString returns null for an absent
            // string attribute.
            hasSearchView = arr.getBoolean(R.styleable.zaltaren_ZaltarenMapView_zaltaren_has_search_view, true);
            hasPositioningFab = arr.getBoolean(R.styleable.zaltaren_ZaltarenMapView_zaltaren_has_positioning_fab, true);
            hasGetMeToPoiFab = arr.getBoolean(R.styleable.zaltaren_ZaltarenMapView_zaltaren_has_getmetopoi_fab, true);
            hasFloorsList = arr.getBoolean(R.styleable.zaltaren_ZaltarenMapView_zaltaren_has_floors_list, true);
            hasInfoView = arr.getBoolean(R.styleable.zaltaren_ZaltarenMapView_zaltaren_has_info_view, true);
            useDashboardTheme =
                    arr.getBoolean(R.styleable.zaltaren_ZaltarenMapView_zaltaren_use_dashboard_theme, false);
            searchViewPlaceholder =
                    arr.getString(R.styleable.zaltaren_ZaltarenMapView_zaltaren_search_view_placeholder);
            enableOneBuildingMode = arr.getBoolean(R.styleable.zaltaren_ZaltarenMapView_zaltaren_enable_one_building_mode, false);
            enableAutostartPositioning = arr.getBoolean(R.styleable.zaltaren_ZaltarenMapView_zaltaren_enable_autostart_positioning, false);
            activeBuildingId = arr.getString(R.styleable.zaltaren_ZaltarenMapView_zaltaren_active_building_id);
            userPositionIcon = arr.getString(R.styleable.zaltaren_ZaltarenMapView_zaltaren_user_position_icon);
            userPositionArrowIcon = arr.getString(R.styleable.zaltaren_ZaltarenMapView_zaltaren_user_position_arrow_icon);
            useRemoteConfig = arr.getBoolean(R.styleable.zaltaren_ZaltarenMapView_zaltaren_use_remote_config, false);
            enableNavigationIndications = arr.getBoolean(R.styleable.zaltaren_ZaltarenMapView_zaltaren_enable_navigation_indications, true);
        }
    }

    public final void notifyReady() {
        ready = true;
        notifyCallback();
    }

    public final void notifyError() {
        ready = false;
        notifyCallback();
    }

    // Invokes the callback at most once, with the map on success or an error otherwise.
    public final void notifyCallback() {
        // Two orders reach the same single call. If the callback comes first, ready is null, so
        // nothing happens until notifyReady or notifyError. If the result comes first, the
        // callback is null until setOnMapReadyCallback supplies it. After one call,
        // callbackInvoked blocks any later result, such as an error following success.
        if (onMapReadyCallback != null && !callbackInvoked && ready != null) {
            if (ready) {
                onMapReadyCallback.onMapReady(library);
            } else {
                onMapReadyCallback.onError();
            }

            callbackInvoked = true;
        }
    }


    /**
     * Each view calls at most one of these two methods, at most once, as notifyCallback enforces.
     */
    public interface OnMapReadyCallback {
        /**
         * Called when the map is ready.
         *
         * @param map The ZaltarenMap object used to control the map. See {@link ZaltarenMap} class.
         */
        void onMapReady(ZaltarenMap map);

        /**
         * Called when an error happens.
         */
        void onError();
    }

}
