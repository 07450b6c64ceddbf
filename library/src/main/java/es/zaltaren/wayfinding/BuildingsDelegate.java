/*
 * Adapter between the building repository and active-building manager on one side and the
 * library's public building listeners on the other. An active-building change arrives as an id
 * string, is parsed to an int and is looked up through a BuildingLookup over the repository before
 * the building reaches the listener. Building lists reach the load listener at most once per call
 * of setLoadBuildingsListener, tracked by buildingsDelivered. Single buildings and floor images
 * are forwarded as they come.
 */
package es.zaltaren.wayfinding;

import androidx.annotation.Nullable;

import es.zaltaren.maps.internal.ActiveBuildingManager;
import es.zaltaren.maps.internal.BuildingLookup;
import es.zaltaren.maps.internal.BuildingState;
import es.zaltaren.maps.internal.BuildingRepository;
import es.zaltaren.maps.library.ui.moduleInterface.LoadFloorImagesInterface;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Floor;

import java.util.List;

public class BuildingsDelegate
    implements ActiveBuildingManager.ActiveBuildingListener, OnLoadBuildingsListener {

    public static final String ACTIVE_BUILDING_LISTENER_CLASS_NAME =
        OnActiveBuildingListener.class.getName();
    public OnActiveBuildingListener activeBuildingListener;
    public OnLoadBuildingsListener loadBuildingsListener;
    public BuildingLookup buildingsSource;
    public List<Building> buildings;
    public boolean buildingsDelivered = false;

    public BuildingsDelegate() {
        BuildingRepository repository = BuildingRepository.getInstance();
        buildingsSource = new BuildingLookup(repository);
    }

    public static String getTag() {
        return ACTIVE_BUILDING_LISTENER_CLASS_NAME;
    }

    public void setActiveBuildingListener(OnActiveBuildingListener activeBuildingListener) {
        this.activeBuildingListener = activeBuildingListener;
    }

    public void setLoadBuildingsListener(OnLoadBuildingsListener loadBuildingsListener) {
        buildingsDelivered = false;
        this.loadBuildingsListener = loadBuildingsListener;
        // Replays the held list; while buildings is still null this call delivers nothing, and the
        // first non-null list from the repository is delivered later.
        onBuildingsLoaded(buildings);
    }

    @Override public void onActiveBuildingChange(String buildingID) {
        if (activeBuildingListener != null) {
            // Integer.valueOf throws NumberFormatException for an id that is not a decimal int.
            buildingsSource.findBuilding(Integer.valueOf(buildingID),
                new BuildingLookup.BuildingLookupCallback() {
                    @Override public void onSuccess(BuildingState state) {
                        activeBuildingListener.onActiveBuildingChange(state.building);
                    }

                    @Override public void onError() {
                        // On a failed lookup the listener is not notified.
                        BuildingsDelegate.getTag();
                    }
                });
        }
    }

    @Override public void onNoActiveBuilding() {
        if (activeBuildingListener != null) {
            activeBuildingListener.onNoActiveBuilding();
        }
    }

    @Override public void onBuildingLoaded(Building building) {
        if (loadBuildingsListener != null) {
            loadBuildingsListener.onBuildingLoaded(building);
        }
    }

    @Override public void onBuildingsLoaded(@Nullable List<Building> buildings) {
        // After a delivery, every further list is dropped and the held one cleared, until
        // setLoadBuildingsListener resets the flag.
        if (buildingsDelivered) {
            this.buildings = null;
            return;
        }
        if (loadBuildingsListener != null && buildings != null) {
            if (this.buildings == null) {
                loadBuildingsListener.onBuildingsLoaded(buildings);
                buildingsDelivered = true;
            } else {
                this.buildings = buildings;
            }
        }
    }

    @Override public void onFloorImageLoaded(Building building, Floor updatedFloor) {
        // OnLoadBuildingsListener is a LoadFloorImagesInterface, so the load listener also gets
        // floor images; reading the field once keeps the null check and the call on the same
        // reference.
        LoadFloorImagesInterface listener = loadBuildingsListener;
        if (listener != null) {
            listener.onFloorImageLoaded(building, updatedFloor);
        }
    }
}
