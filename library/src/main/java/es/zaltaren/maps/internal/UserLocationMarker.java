/*
 * Shows the device position on a Google Map as a flat marker plus a ground overlay, picking icons
 * from MarkerBitmaps by indoor or outdoor location, the shared LocationTracker state and whether a
 * bearing should show. update creates both objects on first use, updates the icons, and hands them
 * with the location to the LocationMarkerAnimator. environment, state and bearingEnabled record
 * what the current icons show, so icons are only reset when one of them changes. removeMarkers
 * discards both objects so the next update recreates them.
 */
package es.zaltaren.maps.internal;

import static com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import es.zaltaren.maps.library.R;
import es.zaltaren.sdk.model.location.Location;

/**
 * Adds and manages a {@link Marker} into the {@link GoogleMap}, to represent the current device
 * location. Handles changes on indoor/outdoor environment.
 */
public class UserLocationMarker {

    public Environment environment = Environment.OUTDOOR;
    /**
     * Tracker state the current icons were chosen for; compared against LocationTracker on each
     * update.
     */
    public LocationTracker.State state = LocationTracker.State.STOPPED;
    public boolean bearingEnabled = false;
    @Nullable
    public Marker marker;
    @Nullable
    public GroundOverlay groundOverlay;
    public final MarkerBitmaps iconProvider;
    public final LocationMarkerAnimator overlayUpdater = new LocationMarkerAnimator();
    public Context context;

    public UserLocationMarker(MarkerBitmaps iconProvider, Context context) {
        super();
        this.iconProvider = iconProvider;
        this.context = context;
    }

    /**
     * Switches both images to the out-of-building set and records that state, unless it is already
     * recorded or nothing has been created yet.
     */
    public void updateIcons() {
        if (state != LocationTracker.State.USER_NOT_IN_BUILDING &&
                marker != null && groundOverlay != null) {
            marker.setIcon(fromBitmap(iconProvider.getPositionOutOfBuildingIcon()));
            groundOverlay.setImage(fromBitmap(iconProvider.getOutOfBuildingBackground()));
            state = LocationTracker.State.USER_NOT_IN_BUILDING;
        }
    }

    public void update(GoogleMap map, LibraryClusterManager markerFactory, Location location) {
        if (marker == null || groundOverlay == null) {
            createMarkers(map, markerFactory);
        }
        // updateMarker expects marker and groundOverlay to exist, which the creation step above
        // guarantees.
        updateMarker(location);
        overlayUpdater.update(marker, groundOverlay, location);
    }

    public void removeMarkers() {
        if (marker != null) {
            marker.setVisible(false);
            marker.remove();
            marker = null;
        }
        if (groundOverlay != null) {
            groundOverlay.setVisible(false);
            groundOverlay.remove();
            groundOverlay = null;
        }
        // The animator is reset together with the objects it was driving.
        overlayUpdater.reset();
    }

    public void release() {
        context = null;
    }

    public final void updateMarker(Location location) {
        boolean needsUpdate = updateEnvironment(location);
        LocationTracker.State currentState = LocationTracker.getInstance().getState();

        // Reads preferences through context, so this must run before release clears it.
        boolean alwaysShowBearing = AppPreferences.getInstance(context).getBooleanOrDefault(context.getString(R.string.zaltaren_pref_always_show_location_bearing), false);
        // Bearing arrows only apply indoors; outdoors the outdoor icon is used either way.
        boolean showBearing = (alwaysShowBearing || location.hasBearing()) && location.isIndoor();

        // Example: an indoor location with a bearing, tracker POSITIONING, arrow icon already
        // shown: environment, bearing and state are all unchanged, so the icon stays as it is.
        if (bearingEnabled == showBearing && !needsUpdate && currentState == state) {
            return;
        }
        bearingEnabled = showBearing;

        BitmapDescriptor icon;
        if (location.isIndoor()) {
            if (currentState == LocationTracker.State.USER_NOT_IN_BUILDING) {
                icon = fromBitmap(this.iconProvider.getPositionOutOfBuildingIcon());
            } else {
                icon = bearingEnabled ? fromBitmap(iconProvider.getPositionArrowIcon()) :
                        fromBitmap(iconProvider.getPositionIcon());
            }
        } else {
            icon = fromBitmap(iconProvider.getPositionOutdoorIcon());
        }
        marker.setIcon(icon);
    }

    /**
     * @return True if the marker and overlay images were updated, false otherwise.
     */
    public final boolean updateEnvironment(Location location) {
        boolean isIndoor = location.isIndoor();
        boolean isOutdoor = location.isOutdoor();
        LocationTracker.State currentState = LocationTracker.getInstance().getState();
        // Indoor locations are skipped only when the tracker state also matches the recorded one;
        // outdoor locations skip whenever the environment is already outdoor, whatever the state.
        if ((environment == Environment.INDOOR && isIndoor && currentState == state) ||
                (environment == Environment.OUTDOOR && isOutdoor)) {
                return false;
        }

        if (isIndoor) {
            BitmapDescriptor icon;
            BitmapDescriptor overlay;
            if (currentState == LocationTracker.State.USER_NOT_IN_BUILDING) {
                icon = fromBitmap(iconProvider.getPositionOutOfBuildingIcon());
                overlay = fromBitmap(iconProvider.getOutOfBuildingBackground());
            } else {
                icon = fromBitmap(iconProvider.getPositionIcon());
                overlay = fromBitmap(iconProvider.getPositionBackground());
            }

            marker.setIcon(icon);
            groundOverlay.setImage(overlay);

            environment = Environment.INDOOR;
        } else {
            marker.setIcon(fromBitmap(iconProvider.getPositionOutdoorIcon()));
            groundOverlay.setImage(fromBitmap(iconProvider.getOutdoorBackground()));

            environment = Environment.OUTDOOR;
        }
        // Recording the tracker state here is what later lets updateMarker and this check detect a
        // state change.
        state = currentState;
        return true;
    }

    public final void createMarkers(GoogleMap map, LibraryClusterManager markerFactory) {
        marker = markerFactory.addMarker(new MarkerOptions()
                .icon(fromBitmap(iconProvider.getPositionOutdoorIcon()))
                .position(new LatLng(0, 0))
                .flat(true)
                .anchor(.5f, .5f)
                .zIndex(32f) // Superior to routePolylines
        );

        groundOverlay = map.addGroundOverlay(new GroundOverlayOptions()
                .image(fromBitmap(iconProvider.getOutdoorBackground()))
                .anchor(.5f, .5f)
                .position(new LatLng(0, 0), 2)
                .zIndex(30f)
        );

        // Environment and bearing are reset to match the outdoor images just set, so an indoor
        // location swaps them on the next updateEnvironment; both objects start at (0,0), the
        // overlay 2 metres wide.
        environment = Environment.OUTDOOR;
        bearingEnabled = false;
    }

    public enum Environment {
        INDOOR,
        OUTDOOR
    }
}
