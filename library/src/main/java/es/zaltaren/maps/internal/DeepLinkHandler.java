/*
 * Turns a deep link Intent into opening a point of interest in a building. The intent is parsed
 * into a building id, a POI id and a start-route flag. Active navigation is unlocked, the current
 * building's id goes to the POI presenter, and buildings are loaded through BuildingRepository; a
 * toast reports each lookup failure. After a short main-thread delay the POI is stored in
 * pendingNavigation. If it lies in a building other than the current one, the map is asked to show
 * that building and the entry waits; otherwise clearPending applies it at once, selecting the
 * marker and, when a route was asked for, locking navigation.
 */
package es.zaltaren.maps.internal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import es.zaltaren.maps.library.R;

import java.util.List;

/** Handles deep link intents that open a POI of a building. */
public class DeepLinkHandler {

    public static final String TAG = "ka";
    public final Context context;
    public final MapViewPresenter mapViewPresenter;
    public final LevelPickerPresenter levelPresenter;
    public final MapPresenter poiPresenter;
    public final NavigationPresenter navigationPresenter;
    public final DeepLinkParser intentParser;
    public final BuildingRepository buildingManager;

    /**
     * POI waiting to be selected after its building is shown; written by navigateToPoi and set
     * back to null by clearPending.
     */
    public @Nullable PendingPoiNavigation pendingNavigation;

    public DeepLinkHandler(Context context,
                           MapViewPresenter mapViewPresenter,
                           LevelPickerPresenter levelPresenter,
                           MapPresenter poiPresenter,
                           NavigationPresenter navigationPresenter,
                           DeepLinkParser intentParser) {
        this.context = context;
        this.mapViewPresenter = mapViewPresenter;
        this.levelPresenter = levelPresenter;
        this.poiPresenter = poiPresenter;
        this.navigationPresenter = navigationPresenter;
        this.intentParser = intentParser;
        this.buildingManager = BuildingRepository.getInstance();
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Only intents carrying a data URI are handled; the URI is then removed from the intent, so
     * passing the same Intent again returns without acting twice.
     */
    public void handleIntent(Intent intent, boolean isZaltarenServiceRunning) {
        if (intent == null) {
            return;
        }

        Uri uri = intent.getData();
        if (uri != null) {
            handleIntentData(intent, isZaltarenServiceRunning);
            intent.setData(null);
        }
    }

    /**
     * Does not simply discard the pending POI: through clearPending it selects the POI's marker
     * and may lock navigation before emptying the field.
     */
    public synchronized void cancelPending() {
        clearPending();
    }

    /**
     * An intent the parser cannot read yields null and is ignored without a message; otherwise the
     * service flag chooses between loading the building and a toast asking the user to log in.
     */
    public final void handleIntentData(Intent intent, boolean isZaltarenServiceRunning) {
        DeepLinkParser.PoiIntentData request = intentParser.parseIntent(intent);
        if (request == null) {
            return;
        }
        if (isZaltarenServiceRunning) {
            navigateToBuilding(request);
        } else {
            showToast(R.string.zaltaren_toast_message_log_in_and_try_again);
        }

    }

    /**
     * Runs three steps in order: unlock navigation if active, pass the current building's id to
     * the POI presenter, then request the building list.
     */
    public final void navigateToBuilding(DeepLinkParser.PoiIntentData request) {
        stopPositioningIfNeeded();
        stopCurrentBuilding();
        loadBuilding(request);
    }

    /**
     * The list given to onSuccess is not read; the building is fetched from the repository by
     * numeric id once loading ends, and an error shows no toast.
     */
    public final void loadBuilding(final DeepLinkParser.PoiIntentData request) {
        buildingManager.loadBuildings(
                new CurrentBuildingProvider.DataCallback<List<BuildingState>>() {
                    @Override
                    public void onSuccess(List<BuildingState> data) {
                        // A non-numeric building id names no building, like an unknown one.
                        BuildingState building = null;
                        try {
                            building = buildingManager.getBuilding(Integer.parseInt(request.getBuildingId()));
                        } catch (NumberFormatException notAnId) {
                        }
                        if (building == null) {
                            showToast(R.string.zaltaren_toast_mesage_building_not_found);
                        } else {
                            loadPoi(building, request);
                        }
                    }

                    @Override
                    public void onError() {
                        getTag();
                    }
                });
    }

    public final void loadPoi(final BuildingState building,
                         final DeepLinkParser.PoiIntentData request) {
        buildingManager.loadBuilding(building, new CurrentBuildingProvider.DataCallback<BuildingState>() {
            @Override
            public synchronized void onSuccess(BuildingState data) {
                // The POI is searched in the building captured from loadBuilding, not in the data
                // passed to this callback.
                PlaceItem poi = building.poiSelection.findPoiByIdentifier(request.getPoiId());
                if (poi == null) {
                    showToast(R.string.zaltaren_toast_message_poi_not_found);
                } else {
                    Toast.makeText(context, R.string.zaltaren_toast_message_loading_poi,
                            Toast.LENGTH_SHORT).show();

                    // navigateToPoi runs on the main thread 500 ms after the short loading toast,
                    // whichever thread delivered this callback.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        navigateToPoi(building, poi, request);
                    }, 500);
                }
            }

            @Override
            public void onError() {
                getTag();
            }
        });
    }

    public final void navigateToPoi(BuildingState building,
                               PlaceItem poi,
                               DeepLinkParser.PoiIntentData request) {
        boolean startRoute = request.isStartRoute();
        // The start-route flag becomes keepOpen, which later decides whether clearPending locks
        // navigation.
        pendingNavigation = new PendingPoiNavigation(poi, startRoute);
        BuildingState currentBuilding = buildingManager.getCurrentBuilding();
        // A missing current building or a different identifier means the target building must be
        // shown first, so the pending POI is kept; for the same building it is applied
        // immediately.
        if (currentBuilding == null || !currentBuilding.building.getIdentifier().equals(building.building.getIdentifier())) {
            mapViewPresenter.showBuildingAction(building, null);
        } else {
            clearPending();
        }
    }

    /**
     * Does nothing when no building is current; otherwise passes the current building's id to the
     * POI presenter's selectPoi.
     */
    public final void stopCurrentBuilding() {
        BuildingState currentBuilding = buildingManager.getCurrentBuilding();
        if (currentBuilding != null) {
            poiPresenter.selectPoi(currentBuilding.buildingId);
        }
    }

    /**
     * Navigation is unlocked only when the navigation presenter reports that it is navigating.
     */
    public final void stopPositioningIfNeeded() {
        if (navigationPresenter.isNavigating()) {
            navigationPresenter.unlock();
        }
    }

    /**
     * With nothing pending only the null assignment happens; otherwise the marker is selected, and
     * with keepOpen the lock is posted 500 ms later, after the field has already been cleared.
     */
    public final synchronized void clearPending() {
        if (pendingNavigation != null) {
            levelPresenter.onMarkerSelected(pendingNavigation.getPoi());
        }

        if (pendingNavigation != null && pendingNavigation.isKeepOpen()) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                navigationPresenter.lock();
            }, 500);
        }

        pendingNavigation = null;
    }

    /**
     * Long toast from a string resource, used for the log-in, building-not-found and POI-not-found
     * messages.
     */
    public final void showToast(@StringRes int message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Inner class pairing the POI to select with whether navigation should be locked afterwards.
     */
    public class PendingPoiNavigation {
        public final @Nullable PlaceItem poi;
        public final boolean keepOpen;

        public PendingPoiNavigation(@Nullable PlaceItem poi, boolean keepOpen) {
            this.poi = poi;
            this.keepOpen = keepOpen;
        }

        public boolean isKeepOpen() {
            return keepOpen;
        }

        public PlaceItem getPoi() {
            return poi;
        }
    }
}
