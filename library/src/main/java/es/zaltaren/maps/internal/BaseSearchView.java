/*
 * Keeps a final activity plus two nullable fields filled by the interface's setters. Until
 * setWifiController and onMapListener run, those fields are null, so subclasses must check them
 * before use.
 */
package es.zaltaren.maps.internal;

import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

/**
 * Base of the settings views: it keeps the activity, the Wi-Fi controller and the settings
 * presenter; subclasses handle the search, result, item-click and filter events.
 */
public abstract class BaseSearchView implements MapSearchView, AdapterView.OnItemClickListener {

    public final FragmentActivity activity;
    @Nullable
    public WifiController wifiController;
    @Nullable
    public MapViewListener mapListener;

    public BaseSearchView(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setWifiController(WifiController wifiController) {
        this.wifiController = wifiController;
    }

    /**
     * A later call replaces the listener, and passing null clears it.
     */
    @Override
    public void onMapListener(MapViewListener listener) {
        this.mapListener = listener;
    }
}
