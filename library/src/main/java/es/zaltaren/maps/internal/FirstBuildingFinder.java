/*
 * Loads every building from the provider and hands the first one that has been positioned to the
 * callback, or reports an error.
 */
package es.zaltaren.maps.internal;

import java.util.List;

public class FirstBuildingFinder {
    public interface BuildingCallback {
        void onFound(BuildingState buildingState);

        void onError();
    }

    public CurrentBuildingProvider<BuildingState> source;

    public FirstBuildingFinder(CurrentBuildingProvider<BuildingState> source) {
        this.source = source;
    }

    public void loadFirstBuilding(final BuildingCallback callback) {
        if (source == null) {
            callback.onError();
        } else {
            source.loadAll(new CurrentBuildingProvider.DataCallback<List<BuildingState>>() {
                @Override
                public void onSuccess(List<BuildingState> list) {
                    boolean found = false;
                    // Null entries are skipped, and the break keeps onFound to a single call even
                    // when several buildings qualify.
                    for (BuildingState state : list) {
                        if (state != null && state.isWasPositioned()) {
                            found = true;
                            callback.onFound(state);
                            break;
                        }
                    }
                    // An empty list and a list with no positioned building both end in onError,
                    // the same call used for a null source or a failed load.
                    if (!found) {
                        callback.onError();
                    }
                }

                @Override
                public void onError() {
                    callback.onError();
                }
            });
        }
    }
}
