/*
 * Fetches the building list and single-building details through a CommunicationManager, and owns
 * the mappers that turn SDK models into map state. loadBuildings maps the fetched buildings into
 * MarkerState entries for a LevelsListener. loadBuildingInfo passes a marker to
 * BuildingInfoCallback, which reads this service's mappers, settings and manager through the
 * static getters. Indoor and outdoor POIs each get their own PlaceItemMapper instance.
 */
package es.zaltaren.maps.internal;

import es.zaltaren.sdk.communication.CommunicationManager;
import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.model.cartography.Building;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ItemService {

    public final CommunicationManager communicationManager;
    public final BuildingMapper buildingMapper = new BuildingMapper();
    public final FloorItemMapper floorMapper = new FloorItemMapper();
    public final PlaceItemMapper indoorPoiMapper = new PlaceItemMapper();
    public final PlaceItemMapper outdoorPoiMapper = new PlaceItemMapper();
    public final EventMapper eventMapper = new EventMapper();
    public final List<Building> buildings = new ArrayList<>();
    public AppPreferences settings;

    public ItemService(CommunicationManager communicationManager, AppPreferences appPreferences) {
        this.communicationManager = communicationManager;
        this.settings = appPreferences;
    }

    public static BuildingMapper getBuildingMapper(ItemService service) {
        return service.buildingMapper;
    }

    public static PlaceItemMapper getIndoorPoiMapper(ItemService service) {
        return service.indoorPoiMapper;
    }

    public static PlaceItemMapper getOutdoorPoiMapper(ItemService service) {
        return service.outdoorPoiMapper;
    }

    public static FloorItemMapper getFloorMapper(ItemService service) {
        return service.floorMapper;
    }

    /**
     * Static entry point for BuildingInfoCallback; it sorts the list in place using sortByScore.
     */
    public static void sortFloors(ItemService service, List<FloorEntry> items) {
        service.sortByScore(items);
    }

    public static EventMapper getEventMapper(ItemService service) {
        return service.eventMapper;
    }

    public static AppPreferences getSettings(ItemService service) {
        return service.settings;
    }

    public static CommunicationManager getCommunicationManager(ItemService service) {
        return service.communicationManager;
    }

    public void clearBuildings() {
        buildings.clear();
    }

    public void loadBuildings(final LevelsListener listener) {
        communicationManager.fetchBuildings(new AuthErrorHandler<Collection<Building>>() {
            @Override
            public void onSuccess(Collection<Building> buildings) {
                // Copied into an ArrayList because the mapper takes a list.
                ArrayList<Building> buildingData = new ArrayList<>(buildings);
                List<MarkerState> list = buildingMapper.mapBuildings(buildingData);
                listener.onLevels(list);
            }

            @Override
            public void onFailure(Error error) {
                // The base handler runs first, then the listener gets onError with no levels.
                super.onFailure(error);
                listener.onError();
            }
        });
    }

    public void loadBuildingInfo(MarkerState marker, ItemListener listener) {
        // The marker must already hold its building; that building's identifier selects the
        // details to fetch.
        communicationManager.fetchBuildingInfo(marker.building.getIdentifier(), new BuildingInfoCallback(this, marker, listener));
    }

    /**
     * Only the manager's cache is affected; the local buildings list is left alone, and
     * clearBuildings empties it.
     */
    public void invalidateCache() {
        communicationManager.invalidateCache();
    }

    // Highest sort index first
    public final void sortByScore(List<FloorEntry> items) {
        // Returns -1 when the first item has the larger sortIndex, so larger indices come first:
        // indices 0, 2, 1 become 2, 1, 0. Collections.sort is stable, so equal indices keep their
        // input order.
        Collections.sort(items, (item1, item2) -> {
            if (item1.sortIndex < item2.sortIndex) {
                return 1;
            } else if (item1.sortIndex == item2.sortIndex) {
                return 0;
            } else if (item1.sortIndex > item2.sortIndex) {
                return -1;
            }
            return 0;
        });
    }
}
