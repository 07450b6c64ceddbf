package es.zaltaren.wayfinding;

import es.zaltaren.sdk.model.location.Location;

/**
 * Receives user position updates, the not-in-building state and the end of positioning.
 */
public interface OnLocationChangeListener {
    /**
     * Called every time the user position is updated.
     */
    void onLocationChanged(Location location);

    /**
     * Called when the user cannot be positioned in a building.
     */
    void onUserNotInBuilding();

    /**
     * Called when the library stops the locations updates.
     */
    void onPositioningStopped();
}
