/*
 * Turns a fetched BuildingInfo into the fields of a shared MarkerState, using the mappers,
 * settings and CommunicationManager that ItemService exposes through static getters. If geofences
 * are wanted, the listener gets onLoaded only after GeofenceCallback adds them; otherwise onLoaded
 * comes straight from onSuccess.
 */
package es.zaltaren.maps.internal;

import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.model.cartography.BuildingInfo;
import es.zaltaren.sdk.model.cartography.Floor;

import java.util.ArrayList;
import java.util.List;

public class BuildingInfoCallback extends AuthErrorHandler<BuildingInfo> {

    /**
     * Public so GeofenceCallback can fill the same marker and notify the same listener once
     * geofences arrive.
     */
    public final ItemService service;
    public final MarkerState marker;
    public final ItemListener listener;

    public BuildingInfoCallback(ItemService itemService, MarkerState markerState, ItemListener itemListener) {
        super();
        service = itemService;
        marker = markerState;
        listener = itemListener;
    }

    public void onSuccess(BuildingInfo buildingInfo) {
        ArrayList indoorPois = new ArrayList(buildingInfo.getIndoorPOIs());
        List indoorPoiFloorItems = ItemService.getIndoorPoiMapper(service).toPlaceItems(indoorPois);
        ArrayList outdoorPois = new ArrayList(buildingInfo.getOutdoorPOIs());
        List outdoorPoiItems = ItemService.getOutdoorPoiMapper(service).toPlaceItems(outdoorPois);
        ArrayList zaltarenEvents = new ArrayList<>(buildingInfo.getEvents());
        ArrayList<Floor> floorLevels = new ArrayList<>(buildingInfo.getFloors());
        List<FloorEntry> floorItems = ItemService.getFloorMapper(service).toFloorItemsFromFloors(floorLevels);
        // Sorted before setItems, so the marker gets its floors with the highest sortIndex first.
        ItemService.sortFloors(service, floorItems);
        marker.setItems(floorItems);
        marker.poiSelection.pois = indoorPoiFloorItems;
        marker.outdoorPois.items = outdoorPoiItems;
        marker.events.items = ItemService.getEventMapper(service).toEventModels(zaltarenEvents);
        // Geofences are fetched when the settings ask for them or when the feature flag is on.
        boolean isEnabled = ItemService.getSettings(service).isGetAndDisplayGeofences() || FeatureFlags.isEnabled();
        if (isEnabled) {
            ItemService.getCommunicationManager(service).fetchGeofencesFromBuilding(buildingInfo.getBuilding(), new GeofenceCallback(this, buildingInfo));
        } else {
            listener.onLoaded(marker);
        }
    }

    public void onFailure(Error error) {
        // The base handler sees the error before the listener is told.
        super.onFailure(error);
        listener.onError();
    }

}
