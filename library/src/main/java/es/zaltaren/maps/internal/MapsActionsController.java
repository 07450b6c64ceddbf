package es.zaltaren.maps.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import es.zaltaren.sdk.ZaltarenSdk;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.Geofence;
import es.zaltaren.sdk.model.cartography.Poi;
import es.zaltaren.sdk.utils.Handler;
import es.zaltaren.wayfinding.MapsFragment;
import es.zaltaren.wayfinding.ZaltarenMapsLibrary;
import es.zaltaren.wayfinding.actions.ActionType;
import es.zaltaren.wayfinding.actions.ActionsCallback;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A controller for the map actions.
 */
public class MapsActionsController {


    /**
     * Every action below is issued inside a callback that receives an actions interface from this
     * fragment. The effect comes from that callback, not from the call itself.
     */
    public final MapsFragment mapsFragment;

    /**
     * @param library          the library.
     * @param mapsFragment     the maps fragment.
     */
    public MapsActionsController(@NonNull ZaltarenMapsLibrary library, @NonNull MapsFragment mapsFragment) {
        this.mapsFragment = mapsFragment;
    }

    /**
     * These static accessors let BuildingRouteCallback and LongClickCallback reach the controller
     * from outside.
     */
    public static MapsFragment getMapsFragment(MapsActionsController controller) {
        return controller.mapsFragment;
    }

    /**
     * Delegates to findFloor, so its rules for null and not-found input apply.
     */
    public static void loadFloor(MapsActionsController controller, Building building, String floorId, Callback<Floor> callback) {
        controller.findFloor(building, floorId, callback);
    }

    public static void showFloor(MapsActionsController controller, Building building, Floor floor, ActionsCallback actionsCallback) {
        controller.selectFloor(building, floor, actionsCallback);
    }

    /**
     * onActionStarted fires before routes load. A floor matches a level when its identifier equals
     * the level id as decimal text, e.g. "12" and 12. With no match, nothing is selected and no
     * further callback is made here.
     */
    public final void selectFloor(@NonNull Building building, @NonNull final Floor floor, @Nullable final ActionsCallback callback) {
        BuildingState buildingState = toBuildingModel(building);
        RouteLoader routeLoader = new RouteLoader(BuildingRepository.getInstance());
        if (callback != null)
            callback.onActionStarted();
        routeLoader.loadRoutes(buildingState, new RouteLoader.RoutesCallback() {
            @Override
            public void onRoutesLoaded(BuildingState building, List<FloorItem> routeDestinations) {
                getMapsFragment(MapsActionsController.this).getFloorsActionsInterface(floorsActions -> {
                    for (LevelDisplay level : new BuildingConverter().convert(building).floors) {
                        if (floor.getIdentifier().equals(String.valueOf(level.levelId))) {
                            // Registration comes before selectFloor so it is already in place when
                            // the selection runs.
                            ActionCallbackRegistry.getInstance()
                                    .register(ActionType.ACTION_SELECT_FLOOR, callback);
                            floorsActions.onLevelSelected(level);
                        }
                    }
                });
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * The callback is registered under ACTION_CENTER_POI before centring, even when it is null.
     */
    public final void showPoi(@NonNull Poi poi, @Nullable final ActionsCallback actionsCallback) {
        final LevelInfo levelInfo = toPoiModel(poi);
        mapsFragment.getSearchActionsInterface(searchActions -> {
            ActionCallbackRegistry.getInstance()
                    .register(ActionType.ACTION_CENTER_POI, actionsCallback);
            searchActions.onDisplaySelected(levelInfo);
        });
    }

    /**
     * There are two mapping steps: Poi to PlaceItem, then to the LevelInfo that the search actions
     * take.
     */
    public final LevelInfo toPoiModel(Poi poi) {
        PlaceItem place = new PlaceItemMapper().toPlaceItem(poi);
        return new PoiMapper().toPoi(place);
    }

    /**
     * Building is mapped to MarkerState (the stored one, with its floors and selected floor, when
     * the repository has it), then to the BuildingState used by the action interfaces.
     */
    public final BuildingState toBuildingModel(Building building) {
        MarkerState marker = new BuildingMapper().mapBuilding(building);
        MarkerState stored = BuildingRepository.getInstance().store.findById(marker.buildingId);
        return new RouteMapper().toMapRoute(stored != null ? stored : marker);
    }

    /**
     * A null building or id returns with no callback at all. Otherwise exactly one call is made:
     * onSuccess with the first floor whose identifier matches, or onError when none matches or the
     * fetch fails.
     */
    public final void findFloor(final Building building, final String id, final Callback<Floor> callback) {
        if (building == null || id == null) {
            return;
        }
        ZaltarenSdk.communicationManager().fetchFloorsFromBuilding(building.getIdentifier(), new Handler<Collection<Floor>>() {
            @Override
            public void onSuccess(Collection<Floor> floors) {
                boolean found = false;
                for (Floor fl : floors) {
                    if (id.equals(fl.getIdentifier())) {
                        callback.onSuccess(fl);
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    callback.onError();
                }
            }

            @Override
            public void onFailure(es.zaltaren.sdk.error.Error error) {
                callback.onError();
            }
        });
    }

    /**
     * A null id takes the first loaded building. With no match, the callback is never called.
     * Either way, the listener removes itself after the first load event.
     */
    public final void findBuilding(final String buildingId, final Callback<Building> callback) {
        final BuildingRepository repository = BuildingRepository.getInstance();
        repository.addListener(new OnLoadBuildingsAdapter() {
            @Override
            public void onBuildingsLoaded(List<Building> buildings) {
                for (Building building : buildings) {
                    if (buildingId == null || (building.getIdentifier().equals(buildingId))) {
                        callback.onSuccess(building);
                        break;
                    }
                }
                repository.removeListener(this);
            }
        });
    }


    /**
     * Shows the given building in the map.
     *
     * @param building        the building to show.
     * @param actionsCallback a callback to be notified when the action is completed.
     * @see BuildingsActionsInterface#showBuildingAction(BuildingState, DoneListener)
     */
    public void selectBuilding(@NonNull final Building building, @Nullable final ActionsCallback actionsCallback) {
        final BuildingState buildingState = toBuildingModel(building);
        // Both started and concluded fire inside the interface callback. A null callback is
        // allowed.
        mapsFragment.getBuildingsActionsInterface(buildingsActions -> {
            if (actionsCallback != null) {
                actionsCallback.onActionStarted();
            }
            buildingsActions.showBuildingAction(buildingState, new DoneListener() {
                @Override
                public void onDone() {
                    if (actionsCallback != null) {
                        actionsCallback.onActionConcluded();
                    }
                }
            });
        });
    }

    /**
     * @param poi the POI to be selected.
     */
    public void selectPoi(@NonNull final Poi poi) {
        selectPoiWithCallback(poi, null);
    }

    /**
     * If no building is current, or the POI lies in another building, that building is found and
     * shown first. The POI is centred only once that show concludes. Otherwise it is centred at
     * once. The caller's callback goes to the centring step.
     */
    public void selectPoiWithCallback(@NonNull final Poi poi, @Nullable ActionsCallback callback) {
        BuildingState current = BuildingRepository.getInstance().getCurrentBuilding();

        if ((current == null) || !poi.getBuildingIdentifier().equals(current.building.getIdentifier())) {
            findBuilding(poi.getBuildingIdentifier(), building -> selectBuilding(building, new ActionsCallback() {
                @Override
                public void onActionConcluded() {
                    centerOnPoi(MapsActionsController.this, poi, callback);
                }
            }));
        } else {
            showPoi(poi, callback);
        }
    }

    /**
     * This method centers the map in poi and draws the route from the user's location to the destination if possible.
     * <p>
     * For this action to succeed the user must be already positioned and reach the destination floor by the stairs.
     *
     * @param poi the POI destination of the route.
     */
    public void selectPoiRoute(@NonNull Poi poi) {
        // The route is started only after centring on the POI concludes.
        selectPoiWithCallback(poi, new ActionsCallback() {
            @Override
            public void onActionConcluded() {
                getMapsFragment(MapsActionsController.this).getRouteActionsInterface(actions -> actions.startRoute());
            }
        });
    }

    public static void centerOnPoi(MapsActionsController controller, final Poi poi, final ActionsCallback callback) {
        controller.showPoi(poi, callback);
    }

    /**
     * This method centers the map in the location and draws the route from the user's location to the destination if possible.
     *
     * @param buildingId  the identifier of the building that contains the given floor.
     * @param floorId     the identifier of the floor that holds the valid location.
     * @param latitude    the latitude of the location.
     * @param longitude   the longitude of the location.
     */
    public void selectLocation(String buildingId, final String floorId, final double latitude, final double longitude) {
        // Chain: show the building, then BuildingRouteCallback loads and selects the floor, then
        // LongClickCallback long-clicks the coordinates and starts the route.
        findBuilding(buildingId, building -> {
            BuildingRouteCallback callback = new BuildingRouteCallback(this, building, floorId, latitude, longitude);
            selectBuilding(building, callback);
        });
    }

    /**
     * Removes any route drawn in the map.
     */
    public void resetRoute() {
        // The drawn route is removed through unlock.
        mapsFragment.getRouteActionsInterface(RouteActionsInterface::unlock);
    }

    /**
     * Draws all the geofences from the given building in a separated color.
     * <p>
     * Geofences are provided per floor. This method finds the building that contains any of the
     * geofences and draws it accordingly.
     *
     * @param geofencesFloors map of geofences per floor.
     */
    public void drawGeofences(final Map<Integer, List<Geofence>> geofencesFloors) {
        final GeofenceLocator locator = new GeofenceLocator();
        // If the locator returns null, findBuilding takes the first building. Geofences are drawn
        // only after the building show is done.
        findBuilding(locator.findBuildingIdentifier(geofencesFloors), (Building building) -> {
            BuildingState buildingState = toBuildingModel(building);
            mapsFragment.getBuildingsActionsInterface(actions -> actions.showBuildingAction(buildingState, new DoneListener() {
                @Override
                public void onDone() {
                    getMapsFragment(MapsActionsController.this).drawColorGeofences(geofencesFloors);
                }
            }));
        });
    }

    // ------------------------------------------------------------------------------------------
    // ------------------------ MobileSDK library actions -------------------------

    public void selectFirstBuilding() {
        // A null id selects the first loaded building.
        selectBuildingById(null);
    }

    public void selectBuildingById(@Nullable String buildingId) {
        findBuilding(buildingId, this::sendBuilding);
    }

    public void sendBuilding(@NonNull Building building) {
        BuildingState buildingState = toBuildingModel(building);
        mapsFragment.getBuildingsActionsInterface(actions -> actions.sendBuilding(buildingState));
    }

    public void clearBuildings() {
        mapsFragment.getBuildingsActionsInterface(BuildingsActionsInterface::clearBuilding);
    }

    public void selectFirstBuildingAndPositioning() {
        updateBuildingById(null);
    }

    public void updateBuildingById(@Nullable String buildingId) {
        findBuilding(buildingId, this::startPositioningInBuilding);
    }

    public void startPositioningInBuilding(@NonNull Building building) {
        final BuildingState buildingState = toBuildingModel(building);
        // Positioning is asked for once the building is shown, so its request is for this building.
        mapsFragment.getBuildingsActionsInterface(actions -> {
            actions.showBuildingAction(buildingState, new DoneListener() {
                @Override
                public void onDone() {
                    mapsFragment.getPositioningActionsInterface(PositioningButtonCallback::onPositioningButtonShown);
                }
            });
        });
    }

    public void stopPositioning() {
        mapsFragment.getPositioningActionsInterface(PositioningButtonCallback::onPositioningButtonHidden);
    }

    public void selectFloorById(@NonNull Floor floor) {
        // The floor's building is resolved first because selectFloor needs both. As for a POI, a
        // building that is not the current one is shown before its floor is selected.
        BuildingState current = BuildingRepository.getInstance().getCurrentBuilding();
        findBuilding(floor.getBuildingIdentifier(), (Building building) -> {
            if ((current == null) || !building.getIdentifier().equals(current.building.getIdentifier())) {
                selectBuilding(building, () -> selectFloor(building, floor, null));
            } else {
                selectFloor(building, floor, null);
            }
        });
    }

}
