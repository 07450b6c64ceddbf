/*
 * Lists what the map screen provides to its presenters on top of the search state changes it
 * inherits. This covers the back-press chain, toasts, finishing the screen, camera moves, view
 * switches and user markers, and the calibration points and routes of a given Level.
 */
package es.zaltaren.maps.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

import es.zaltaren.sdk.model.location.Location;

/**
 * What the map screen offers besides MapViewActions: back handling, toasts, camera and display
 * transitions, calibration points, routes per building, and the search state.
 */
public interface MapDisplayListener extends SearchViewStateChangeListener {

    void addOnBackPressedListener(Validatable listener);

    /**
     * True when a listener consumed the back press.
     */
    boolean onBackPressed();

    void closeToasts();

    boolean isFinishing();

    void finish();

    void showToolbar();

    void centerViewInCoordinate(LatLng position, boolean tilt);

    void changeViewType(boolean viewRealBuilding);

    void redisplayOnMode(boolean calibrating);

    void stopGPSLocation();

    void showNavigationUserMarker(@NonNull Location location);

    void transitionFromLocationDisplayToLocationDisplayInBuildingDisplay(
            LegacyMapStub currentLocationDisplay, Location location, Level building, boolean shouldCenter);

    void showCalibrationPoints(Level building, LatLng calibrationPoint);

    void hideCalibrationPoints(Level building);

    void hideCalibrationHistory(Level building);

    void removeLastCalibrationPoint(Level building);

    void showRouteForBuilding(Level building);

    void hideRouteAtBuilding(Level building);

    /**
     * building may be null, so an implementation must check it before use.
     */
    void positioningModuleDidStopPositioningInBuilding(@Nullable BuildingState building);
}
