/*
 * Routes building list and building detail requests to an ItemService, relaying each result or
 * failure to the caller's callback. With no service, fetch calls report an error at once and
 * cancel calls do nothing.
 */
package es.zaltaren.maps.internal;

import java.util.List;

public class ItemRepository {

    public ItemService service;

    public ItemRepository(ItemService service) {
        this.service = service;
    }

    /**
     * Adapts the service's LevelsListener to BuildingsCallback, passing the loaded MarkerState
     * list through unchanged.
     */
    public void fetchItems(final BuildingsCallback callback) {
        if (service == null) {
            callback.onError();
            return;
        }
        service.loadBuildings(new LevelsListener() {
            @Override
            public void onLevels(List<MarkerState> items) {
                callback.onBuildingsLoaded(items);
            }

            @Override
            public void onError() {
                callback.onError();
            }
        });
    }

    public void cancel() {
        if (service != null) {
            service.invalidateCache();
        }
    }

    public void fetchItem(MarkerState item, final ItemListener callback) {
        if (service == null) {
            callback.onError();
            return;
        }
        service.loadBuildingInfo(item, new ItemListener() {
            @Override
            public void onLoaded(MarkerState item) {
                callback.onLoaded(item);
            }

            @Override
            public void onError() {
                callback.onError();
            }
        });
    }

    /**
     * Unlike cancel, which invalidates the service cache, this clears the service's building data.
     */
    public void cancelAll() {
        if (service != null) {
            service.clearBuildings();
        }
    }
}
