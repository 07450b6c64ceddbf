/*
 * Commands the presenter sends to the map screen: loading and errors, camera moves, building and
 * floor display, POI and custom point markers, the user marker and the route. MapViewPresenter
 * calls most of them from Runnables posted through MainThreadExecutor. Some, such as loading,
 * error and reloadBuilding, are also called directly on the caller's thread.
 */
package es.zaltaren.maps.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import es.zaltaren.sdk.model.location.Location;

public interface MapViewActions {
    void loading();

    void finishLoading();

    void error(String message);

    void removeElementsFromMap();

    /**
     * A null listener is allowed. The presenter passes null after a building becomes ready, and
     * passes the caller's listener from zoomToLevel.
     */
    void updateSubscribers(@Nullable DoneListener selection);

    void reloadMap();

    void moveToCoordinate(com.google.android.gms.maps.model.LatLng coordinate);

    void animateToInside(Level building);

    void transitionFromLevelDisplayToLevelDisplayInBuildingDisplay(LevelDisplay toLevel, Level building);

    /**
     * The presenter passes a MultiDoneListener from onItemsShown and null everywhere else.
     */
    void reloadBuilding(Level building, @Nullable DoneListener selection);

    void showCalibrationHistory(Level building);

    void hideToolbar();

    void changeMapView(int buildingId, int floorId);

    void showSearchResult(Level building, @Nullable DoneListener selection);

    /**
     * A null building lifts the limit, which is what clearBuilding passes.
     */
    void limitMapToThisBuilding(@Nullable Level building);

    void restoreMapView(float zoom, LatLng target);

    void centerMapOnPoiSelected(int poiId, int categoryId);

    void centerOn(Level building);

    void onBuildingMarkerDeselected();

    void changeIfUserLogged(String user);

    void handlePoiSelection(boolean selected, int poiId, int categoryId);

    void showCustomPoiToRoute(int buildingId, int floorId, LatLng coordinate);

    void hideCustomPoi(int id);

    void updateCustomSavedPoi(int id);

    /**
     * centerCamera decides whether the camera also moves to the shown location.
     */
    void showUserMarker(@NonNull Location location, boolean centerCamera);

    void hideUserMarker();

    void centerCameraIn(com.google.android.gms.maps.model.LatLng coordinate);

    void showRoute(NavigationRouteState route);

    void hideRoute();

    void showUserMarkerNotInBuilding();

    /**
     * One centerCamera overload centres on a single coordinate with an edge distance, the other
     * fits a bounds box.
     */
    void centerCamera(com.google.android.gms.maps.model.LatLng coordinate, int mapDistanceEdge);

    void centerCamera(com.google.android.gms.maps.model.LatLngBounds latLngBounds);

    void setMapLogoRespect(boolean enabled);

    void setBuildingDisplayInGoogleMapBuildingDisplay(Level building);

    void showRelevantInfo(ResultFilter resultFilter);

}
