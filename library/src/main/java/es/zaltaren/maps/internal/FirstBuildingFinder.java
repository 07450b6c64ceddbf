package es.zaltaren.maps.internal;

import java.util.List;

public class FirstBuildingFinder {
    public interface BuildingCallback {
        void onFound(BuildingState buildingState);

        void onError();
    }

    public CurrentBuildingProvider<BuildingState> source;

    public FirstBuildingFinder(CurrentBuildingProvider<BuildingState> source2) {
        source = source2;
    }

    /**
     * Delivers the first building in list order that was positioned; exactly one callback fires
     * per load.
     */
    public void loadFirstBuilding(final BuildingCallback callback) {
        if (source == null) {
            callback.onError();
        } else {
            source.loadAll(new CurrentBuildingProvider.DataCallback<List<BuildingState>>() {
                @Override
                public void onSuccess(List<BuildingState> list) {
                    boolean found = false;
                    for (BuildingState state : list) {
                        BuildingState state2 = state;
                        // Null entries are skipped; an empty list, or one with no positioned
                        // building, ends in onError.
                        if (state2 != null && state2.isWasPositioned()) {
                            found = true;
                            callback.onFound(state2);
                            break;
                        }
                    }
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
