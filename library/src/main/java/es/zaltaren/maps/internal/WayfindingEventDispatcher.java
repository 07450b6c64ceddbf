/*
 * Acts as the single implementation of six internal listener interfaces and forwards a chosen set
 * of their events to optional public listeners. Those listeners are held in nullable fields, each
 * set through its own setter. Every forwarding method first checks that its target listener is
 * non-null, so events arriving with no listener set are dropped. Some events are first resolved to
 * a BuildingState through a BuildingLookup built in the constructor, and the listener is called
 * from the lookup's success callback while lookup errors are ignored. Callbacks with no public
 * counterpart have empty bodies.
 */
package es.zaltaren.maps.internal;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.model.realtime.RealTimeData;
import es.zaltaren.wayfinding.OnFloorChangeListener;
import es.zaltaren.wayfinding.OnLoadBuildingsListener;
import es.zaltaren.wayfinding.OnLocationChangeListener;
import es.zaltaren.wayfinding.OnPoiSelectionListener;
import es.zaltaren.wayfinding.OnUserInteractionListener;
import es.zaltaren.wayfinding.navigation.Navigation;
import es.zaltaren.wayfinding.navigation.NavigationError;
import es.zaltaren.wayfinding.navigation.OnNavigationListener;

import java.util.List;

public class WayfindingEventDispatcher implements
        PositioningListener, PoiListener, NavigationCallback,
        MapEventListener, ResultListener, RealTimeDataListener {

    /**
     * Resolves POI and building ids to a BuildingState and answers through a callback, for the
     * forwarding methods below.
     */
    public BuildingLookup poiResolver;
    @Nullable public OnLoadBuildingsListener loadBuildingsListener;
    @Nullable public OnUserInteractionListener userInteractionListener;
    @Nullable public OnPoiSelectionListener poiSelectionListener;
    @Nullable public OnLocationChangeListener locationChangeListener;
    @Nullable public OnFloorChangeListener floorChangeListener;
    @Nullable public RealTimeListener2 realTimeListener;
    @Nullable public OnNavigationListener navigationListener;

    /**
     * All building lookups go through the ZaltarenRepository singleton captured here.
     */
    public WayfindingEventDispatcher() {
        BuildingRepository zaltarenRepository = BuildingRepository.getInstance();
        poiResolver = new BuildingLookup(zaltarenRepository);
    }

    /**
     * Static accessors used inside the anonymous lookup callbacks; they read the field when the
     * lookup answers rather than when it was started.
     */
    public static OnPoiSelectionListener getPoiSelectionListener(WayfindingEventDispatcher dispatcher) {
        return dispatcher.poiSelectionListener;
    }

    public static OnUserInteractionListener getUserInteractionListener(WayfindingEventDispatcher dispatcher) {
        return dispatcher.userInteractionListener;
    }

    public void setLoadBuildingsListener(@Nullable OnLoadBuildingsListener loadBuildingsListener) {
        this.loadBuildingsListener = loadBuildingsListener;
    }

    public void setUserInteractionListener(@Nullable OnUserInteractionListener userInteractionListener) {
        this.userInteractionListener = userInteractionListener;
    }

    public void setPoiSelectionListener(@Nullable OnPoiSelectionListener poiSelectionListener) {
        this.poiSelectionListener = poiSelectionListener;
    }

    public void setLocationChangeListener(@Nullable OnLocationChangeListener locationChangeListener) {
        this.locationChangeListener = locationChangeListener;
    }

    public void setFloorChangeListener(@Nullable OnFloorChangeListener floorChangeListener) {
        this.floorChangeListener = floorChangeListener;
    }

    public void setRealTimeListener(@Nullable RealTimeListener2 realTimeListener) {
        this.realTimeListener = realTimeListener;
    }

    public void setNavigationListener(@Nullable OnNavigationListener navigationListener) {
        this.navigationListener = navigationListener;
    }

    /**
     * The four positioning callbacks starting here have no public counterpart and do nothing.
     */
    @Override
    public void positioningModuleDidStartPositioningInBuilding(BuildingState state) {

    }

    @Override
    public void positioningModuleDidCenteredBuilding(BuildingState buildingState) {

    }

    @Override
    public void positioningModuleStartReloadPositioningData() {

    }

    @Override
    public void onComputePosition() {

    }

    /**
     * Location updates, positioning stops and not-in-building events go one for one to
     * OnLocationChangeListener.
     */
    @Override
    public void onLocationUpdate(Location location) {
        if (locationChangeListener != null) {
            locationChangeListener.onLocationChanged(location);
        }
    }

    @Override
    public void onPositioningStopped() {
        if (locationChangeListener != null) {
            locationChangeListener.onPositioningStopped();
        }
    }

    @Override
    public void onUserNotInBuilding() {
        if (locationChangeListener != null) {
            locationChangeListener.onUserNotInBuilding();
        }
    }

    /**
     * POI removal and custom saved POI updates are ignored.
     */
    @Override
    public void removePoi(int poiId) {

    }

    @Override
    public void updateCustomSavedPoi(int poiId) {

    }

    /**
     * Only a true visible value triggers anything: the id is resolved to its building, and that
     * building is reported through onPoiDeselected.
     */
    @Override
    public void setPoiVisible(int poiId, boolean visible) {
        if (poiSelectionListener != null && visible) {
            poiResolver.findBuilding(poiId, new BuildingLookup.BuildingLookupCallback() {
                @Override
                public void onSuccess(BuildingState state) {
                    getPoiSelectionListener(WayfindingEventDispatcher.this).onPoiDeselected(state.building);
                }

                @Override
                public void onError() {

                }
            });
        }
    }

    @Override
    public void showPoi(int poiId, int floorIndex, BuildingState state, boolean selected) {
        // The null check runs first, so the IdTracker call happens only when a listener is set,
        // and it happens even when selected is true; the POI is reported only when that call
        // returns false and selected is false.
        if (poiSelectionListener != null && !IdTracker.getInstance().removeFirstContained(1) && !selected) {
            // The lookup uses the building id of the passed state, and the callback's state
            // parameter hides the outer one, so the selected POI and the floor at floorIndex come
            // from the freshly resolved state.
            poiResolver.findBuilding(state.buildingId, new BuildingLookup.BuildingLookupCallback() {
                @Override
                public void onSuccess(BuildingState state) {
                    PlaceItem poi = state.getSelectedPoi();
                    FloorItem floor = state.findFloor(floorIndex);
                    getPoiSelectionListener(WayfindingEventDispatcher.this).onPoiSelected(poi.poi, floor.floor, state.building);
                }

                @Override
                public void onError() {

                }
            });
        }
    }

    @Override
    public void lock() {

    }

    @Override
    public void onNavigationRequested(Navigation navigation) {
        if (navigationListener != null) {
            navigationListener.onNavigationRequested(navigation);
        }
    }

    @Override
    public void onNavigationStarted(Navigation navigation) {
        if (navigationListener != null) {
            navigationListener.onNavigationStarted(navigation);
        }
    }

    /**
     * Positioning-required, reroute and status-change events are not forwarded; onNavigationPaused
     * below is also empty.
     */
    @Override
    public void onPositioningRequired() {

    }

    @Override
    public void onRerouteStarted() {

    }

    @Override
    public void onNavigationStatusChanged(NavigationRouteState status) {

    }

    /**
     * The public callback takes navigation before error, so the arguments are passed in reverse
     * order of this method's parameters.
     */
    @Override
    public void onNavigationErrorOccurred(NavigationError error, Navigation navigation) {
        if (navigationListener != null) {
            navigationListener.onNavigationError(navigation, error);
        }
    }

    @Override
    public void onNavigationFinished(Navigation navigation) {
        if (navigationListener != null) {
            navigationListener.onNavigationFinished(navigation);
        }
    }

    @Override
    public void onNavigationPaused() {

    }

    /**
     * onNavigationEnded and onNavigationFinished both reach the listener as onNavigationFinished,
     * so the listener cannot tell them apart.
     */
    @Override
    public void onNavigationEnded(Navigation navigation) {
        if (navigationListener != null) {
            navigationListener.onNavigationFinished(navigation);
        }
    }

    /**
     * Marker clicks, camera events, floor visibility, long clicks and center-button changes, the
     * seven methods from here to showCenterButton, are accepted and dropped.
     */
    @Override
    public void onPoiMarkerClick(int poiId, int floorId, int buildingId) {

    }

    @Override
    public void onCameraIdle() {

    }

    @Override
    public void onFloorVisibilityChanged(int floorId, boolean visible) {

    }

    @Override
    public void onCameraMoved(float zoom, LatLng location, float bearing, float tilt, int reason) {

    }

    @Override
    public void onBuildingLongClick(int floorId, int buildingId, LatLng latLng) {

    }

    @Override
    public void hideCenterButton() {

    }

    @Override
    public void showCenterButton() {

    }

    @Override
    public void onMapReady() {
        if (userInteractionListener != null) {
            userInteractionListener.onMapReady();
        }
    }

    @Override
    public void onMapClick(LatLng point) {
        // A map click reaches the public listener as onMapTouched with the same point.
        if (userInteractionListener != null) {
            userInteractionListener.onMapTouched(point);
        }
    }

    @Override
    public void onFloorSelected(int identifier) {
        if (userInteractionListener != null) {
            // The identifier is resolved as a building and reported as a building marker
            // selection; a failed lookup reports nothing.
            poiResolver.findBuilding(identifier, new BuildingLookup.BuildingLookupCallback() {
                @Override
                public void onSuccess(BuildingState state) {
                    getUserInteractionListener(WayfindingEventDispatcher.this).onBuildingMarkerSelected(state.building);
                }

                @Override
                public void onError() {

                }
            });
        }
    }

    @Override
    public void onPairChanged(FloorItem oldFloor, FloorItem newFloor, BuildingState state) {
        if (floorChangeListener != null) {
            // Only the floor objects inside the FloorItem wrappers and the state's building are
            // passed on.
            floorChangeListener.onFloorChanged(oldFloor.floor, newFloor.floor, state.building);
        }
    }

    /**
     * Item display, event selection and result selection are not forwarded and do nothing.
     */
    @Override
    public void onItemsShown(List<FloorItem> data, BuildingState state, @Nullable DoneListener doneListener) {

    }

    @Override
    public void onEventSelected(LevelInfo item, BuildingState state) {

    }

    @Override
    public void onResultSelected(SavedMapPoint item, BuildingState state) {

    }

    @Override
    public void onRealTimeData(RealTimeData data) {
        // Real-time data goes to RealTimeListener2 unchanged.
        if (realTimeListener != null) {
            realTimeListener.onRealTimeData(data);
        }
    }
}
