package es.zaltaren.wayfinding;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.OnMapReadyCallback;

import es.zaltaren.maps.internal.RealTimeListener2;
import es.zaltaren.maps.library.domain.interceptor.Interceptor;
import es.zaltaren.sdk.directions.DirectionsRequest;
import es.zaltaren.sdk.location.ExternalLocation;
import es.zaltaren.sdk.location.LocationRequest;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.Geofence;
import es.zaltaren.sdk.model.cartography.Poi;
import es.zaltaren.sdk.navigation.NavigationRequest;
import es.zaltaren.wayfinding.actions.ActionsCallback;
import es.zaltaren.wayfinding.navigation.OnNavigationListener;

import java.util.List;
import java.util.Map;

/**
 * API to manage and control the ZaltarenMapsLibrary.
 */
public abstract class ZaltarenMap {

    /**
     * API to notify events on the library UI.
     * @param listener The listener object.
     */
    public abstract void setZaltarenMapsListener(ZaltarenMapsListener listener);

    /**
     * API to observe user location updates.
     * @param listener The change listener object.
     */
    public abstract void setOnLocationChangeListener(OnLocationChangeListener listener);

    /**
     * API to observe touch events on the map.
     * @param listener The interaction listener object.
     */
    public abstract void setUserInteractionsListener(OnUserInteractionListener listener);

    /**
     * API to observe poi selection event on the library UI.
     * @param listener The selection listener object.
     */
    public abstract void setOnPoiSelectionListener(OnPoiSelectionListener listener);

    /**
     * API to observe active building events.
     * @param listener The building listener object.
     */
    public abstract void setOnActiveBuildingListener(OnActiveBuildingListener listener);

    /**
     * API to observe building load events on the map.
     * @param listener The building load listener object.
     */
    public abstract void setOnLoadBuildingsListener(OnLoadBuildingsListener listener);

    /**
     * API to observe floor change events on the map.
     * @param listener The building and floor listener object.
     */
    public abstract void setOnFloorChangeListener(OnFloorChangeListener listener);

    /**
     * API to observe realtime data changes on the map.
     */
    public abstract void setOnRealtimeDataChangeListener(RealTimeListener2 listener);

    /**
     * Delivers the underlying Google map to the given callback.
     */
    public abstract void getGoogleMap(@NonNull OnMapReadyCallback onMapReadyCallback);

    /**
     * API to observe navigation events on the map.
     *
     * @param onNavigationListener The navigation listener object.
     */
    public abstract void setOnNavigationListener(OnNavigationListener onNavigationListener);

    /**
     * Add a view on the top of the map.
     */
    public abstract void addView(View view);

    /**
     * Add a view on the top of the map.
     * @param index Desired index on the Views list.
     */
    public abstract void addView(View view, int index);

    /**
     * Add a view on the top of the map.
     */
    public abstract void addView(View view, int width, int height);

    /**
     * Add a view on the top of the map.
     */
    public abstract void addView(View view, ViewGroup.LayoutParams params);

    /**
     * Add a view on the top of the map.
     */
    public abstract void addView(View view, int index, ViewGroup.LayoutParams params);

    /**
     * Remove the specified view from the map.
     */
    public abstract void removeView(View view);

    /**
     * Remove the specified view from the map
     * @param index The position of the view to remove
     */
    public abstract void removeViewAt(int index);

    // Contract Lifecycle --------------------------------------------------------------------------

    /**
     * Starts the positioning.
     */
    public abstract void startPositioning();

    /**
     * Calling this function you can select a building to start the positioning.
     * @param initBuilding: The building that you want to start position.
     */
    public abstract void startPositioning(@NonNull final Building initBuilding);


    /**
     * Building-id variant of startPositioning. Null is accepted: ZaltarenMapView passes its
     * activeBuildingId attribute here, and that value is null when the layout does not set it.
     */
    public abstract void startPositioning(@Nullable final String initBuildingId);

    /**
     * Stops the positioning engine.
     */
    public abstract void stopPositioning();

    /**
     * Forwards a back press to the library; the host receives the boolean result.
     */
    public abstract boolean onBackPressed();


    /**
     * Show a specific floor on the ZaltarenMapView.
     */
    public abstract void selectFloor(@NonNull final Floor newFloor);


    /**
     * Selects a poi on the map, without a completion callback.
     */
    public abstract void selectPoi(@NonNull final Poi poi);

    /**
     * Same as selectPoi(Poi), with an optional callback that may be null.
     */
    public abstract void selectPoi(@NonNull final Poi poi, @Nullable final ActionsCallback callback);

    // Contract Navigation -------------------------------------------------------------------------

    /**
     * Initiate the navigation to the indicated Poi on the ZaltarenMapView.
     */
    public abstract void findRouteToPoi(@NonNull final Poi poi);

    /**
     * Ask for a route to a specified location on a building.
     * The route path will be shown on the map.
     * @param floor The destination floor.
     * @param latitude The destination latitude coordinate.
     * @param longitude The destination longitude coordinate.
     */
    public abstract void findRouteToLocation(@NonNull Floor floor, double latitude, double longitude);

    /**
     * Ask for a route to a specified location on a building.
     * The route path will be shown on the map.
     * @param toBuildingId: Id of the destination building.
     * @param toFloorId: Id of the destination floor.
     * @param toLatitude: Latitude of the destination location.
     * @param toLongitude: Longitude of the destination location.
     */
    public abstract void findRouteToLocation(String toBuildingId, String toFloorId, double toLatitude, double toLongitude);

    /**
     * Stops the navigation if one is going on the ZaltarenMapView.
     */
    public abstract void stopNavigation();


    // Contract Cartography ------------------------------------------------------------------------
    /**
     * Add a custom marker with a specific external location
     * @param location The external location to add
     */
    public abstract void addExternalLocation(@NonNull ExternalLocation location);

    /**
     * Enable the One Building mode. If this mode is activated, the user only can see the indicated
     * building.
     *
     * @param buildingId Id of the building that the user will see.
     */
    public abstract void enableOneBuildingMode(@Nullable String buildingId);

    /**
     * Enable the One Building mode. If this mode is activated, the user only can see the indicated
     * building.
     * @param building: Building that the user will see.
     */
    public abstract void enableOneBuildingMode(@NonNull final Building building);

    /**
     * Enable the One Building mode. If this mode is activated, the user only can see one
     * building.
     */
    public abstract void enableOneBuildingMode();

    /**
     * Disables the One Building mode.
     */
    public abstract void releaseOneBuildingMode();

    /**
     * Center the camera focus in the selected building
     * @param building: Building to center the camera.
     */
    public abstract void centerBuilding(@NonNull final Building building);

    /**
     * Center the camera focus in the selected building
     * @param building: Building to center the camera.
     * @param actionsCallback: Callback to be notified when the action is done.
     */
    public abstract void centerBuilding(@NonNull final Building building, @Nullable final ActionsCallback actionsCallback);

    /**
     * Modify the color of the geofences.
     *
     * @param geofencesByColor A map where the keys are the color numbers and the values are the geofences
     *                               that will be associated with that color.
     */
    public abstract void changeGeofencesColor(Map<Integer, List<Geofence>> geofencesByColor);

    /**
     * This function shows or hide the Positioning Fab.
     */
    public abstract void setPositioningFabVisible(boolean isVisible);

    /**
     * This function shows or hide the GetMeToPoi Fab.
     */
    public abstract void setGetMeToPoiFabVisible(boolean isVisible);

    /**
     * This function shows or hide the FloorsList.
     */
    public abstract void setFloorsListVisible(boolean isVisible);

    /**
     * This function shows or hide the InfoView.
     */
    public abstract void setInfoViewVisible(boolean isVisible);

    /**
     * API to observe the library's view creation event on the ZaltarenMapsView.
     * @param listener The listener object.
     */
    public abstract void setOnLibraryViewListener(OnLibraryViewListener listener);

    /**
     * This function add your own request interceptor.
     *
     * @param locationRequestInterceptor the interceptor to add to the default interceptor.
     */
    public abstract void addLocationRequestInterceptor(Interceptor<LocationRequest.Builder> locationRequestInterceptor);

    /**
     * This function add your own request interceptor.
     *
     * @param navigationRequestInterceptor the interceptor to add to the default interceptor.
     */
    public abstract void addNavigationRequestInterceptor(Interceptor<NavigationRequest.Builder> navigationRequestInterceptor);

    /**
     * This function add your own request interceptor.
     *
     * @param directionsRequestInterceptor the interceptor to add to the default interceptor.
     */
    public abstract void addDirectionsRequestInterceptor(Interceptor<DirectionsRequest.Builder> directionsRequestInterceptor);

}
