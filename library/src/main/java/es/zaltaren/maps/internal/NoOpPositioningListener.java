/*
 * Its constructor only hands the wayfinder to MapPositioningListener, and the overrides replace
 * the superclass behaviour for positioning, lifecycle and geofence events.
 */
package es.zaltaren.maps.internal;

import es.zaltaren.sdk.model.cartography.Geofence;

/**
 * Ignores every positioning and geofence callback and always reports positioning as disabled.
 */
public class NoOpPositioningListener extends MapPositioningListener {

    public NoOpPositioningListener(SearchViewComponent wayfinder) {
        super(wayfinder);
    }

    @Override
    public void onPositioningStopped() {

    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onGeofenceShown(Geofence geofence) {

    }

    @Override
    public void onGeofenceSkipped() {

    }

    @Override
    public void onGeofenceSuspended() {

    }

    @Override
    public void onGeofenceResumed() {

    }

    /**
     * Fixed at false whatever the wayfinder or positioning state.
     */
    @Override
    public boolean isPositioningEnabled() {
        return false;
    }
}
