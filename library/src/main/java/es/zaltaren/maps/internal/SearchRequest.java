/*
 * A search is configured through the chained setters, each returning this, and started with
 * execute. execute asks the provider for all buildings and hands them to a chain of withPois
 * callbacks. That chain fetches each building still lacking data, one at a time, before the final
 * callback does the matching. Every step is asynchronous and calls the next from its own
 * onSuccess, so the Callback fires only after the whole chain ends. An error from loadBuildings
 * reaches callback.onError; a single building that fails to load does not.
 */
package es.zaltaren.maps.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Search over the buildings and their POIs. A building is a result when its name or the name of
 * one of its POIs contains the query, ignoring case; it comes with the POIs that match. An empty
 * query matches every building and POI.
 */
public class SearchRequest {

    public interface Callback {
        /**
         * Buildings in load order, and for each of them its matching POIs.
         */
        void onResults(List<BuildingState> buildings, HashMap<BuildingState, List<PlaceItem>> pois);

        void onError();
    }

    public final CurrentBuildingProvider<BuildingState> provider;
    public boolean activeOnly;
    public boolean loadPois;
    /**
     * Must be non-null, because execute lowercases it.
     */
    public String query = "";

    public SearchRequest(CurrentBuildingProvider<BuildingState> provider) {
        this.provider = provider;
    }

    /**
     * With true, only the active building is searched.
     */
    public SearchRequest setActiveOnly(boolean activeOnly) {
        this.activeOnly = activeOnly;
        return this;
    }

    /**
     * With true, the POIs of buildings not loaded yet are loaded before matching. Only a search
     * whose results show POIs (an active one) needs them.
     */
    public SearchRequest setLoadPois(boolean loadPois) {
        this.loadPois = loadPois;
        return this;
    }

    public SearchRequest setQuery(String query) {
        this.query = query;
        return this;
    }

    public void execute(Callback callback) {
        // Index 0 starts the loading chain at the first building; the anonymous callback below is
        // its last step.
        provider.loadBuildings(withPois(0, new CurrentBuildingProvider.DataCallback<List<BuildingState>>() {
            @Override
            public void onSuccess(List<BuildingState> buildings) {
                // Read once per search, after the buildings are loaded.
                BuildingState active = activeOnly ? provider.getActiveBuilding() : null;
                // Both the query and every name are lowercased with Locale.ROOT, so matching does
                // not depend on the device language.
                String text = query.toLowerCase(Locale.ROOT);
                List<BuildingState> matchedBuildings = new ArrayList<>();
                HashMap<BuildingState, List<PlaceItem>> pois = new HashMap<>();
                for (BuildingState building : buildings) {
                    // Buildings are compared by buildingId; with activeOnly and no active
                    // building, every building is skipped and the results are empty.
                    if (activeOnly && (active == null || active.buildingId != building.buildingId)) {
                        continue;
                    }
                    List<PlaceItem> found = new ArrayList<>();
                    for (PlaceItem holder : building.poiSelection.pois) {
                        if (matches(holder.poi.getName(), text)) {
                            found.add(holder);
                        }
                    }
                    // For example, with the query "caf" a building named Main with a POI named
                    // Cafeteria is kept with that POI. A building named Cafe Hall with no matching
                    // POI is kept with an empty list.
                    if (matches(building.buildingName, text) || !found.isEmpty()) {
                        matchedBuildings.add(building);
                        pois.put(building, found);
                    }
                }
                callback.onResults(matchedBuildings, pois);
            }

            @Override
            public void onError() {
                callback.onError();
            }
        }));
    }

    /**
     * Loads the full data (floors, POIs) of each building from index on that has none yet, as
     * showing it does, so that the POIs of a building never shown are searched too; a building
     * that fails to load is searched as it is.
     */
    public final CurrentBuildingProvider.DataCallback<List<BuildingState>> withPois(final int index, final CurrentBuildingProvider.DataCallback<List<BuildingState>> search) {
        return new CurrentBuildingProvider.DataCallback<List<BuildingState>>() {
            @Override
            public void onSuccess(List<BuildingState> buildings) {
                // Ends the chain: with loadPois false the buildings pass straight through, and an
                // empty list ends at once since 0 equals its size.
                if (!loadPois || index == buildings.size()) {
                    search.onSuccess(buildings);
                    return;
                }
                // A building that already has floors counts as loaded and is skipped without a
                // provider call.
                if (!buildings.get(index).floors.isEmpty()) {
                    withPois(index + 1, search).onSuccess(buildings);
                    return;
                }
                // The loaded building goes into a copy, so the list received from the previous
                // step is left unchanged.
                List<BuildingState> loaded = new ArrayList<>(buildings);
                provider.loadBuilding(buildings.get(index), new CurrentBuildingProvider.DataCallback<BuildingState>() {
                    @Override
                    public void onSuccess(BuildingState building) {
                        loaded.set(index, building);
                        withPois(index + 1, search).onSuccess(loaded);
                    }

                    @Override
                    public void onError() {
                        // On failure the building keeps its unloaded state and the chain moves on,
                        // so the search still runs.
                        withPois(index + 1, search).onSuccess(loaded);
                    }
                });
            }

            @Override
            public void onError() {
                search.onError();
            }
        };
    }

    public final boolean matches(String name, String text) {
        // A null name never matches, not even the empty query.
        return name != null && name.toLowerCase(Locale.ROOT).contains(text);
    }
}
