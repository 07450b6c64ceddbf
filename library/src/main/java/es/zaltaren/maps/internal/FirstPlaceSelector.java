/*
 * Picks the first loaded building marked as positioned, makes it current and reports it. The list
 * from loadAll is scanned in order, and null items and unmarked ones are skipped.
 */
package es.zaltaren.maps.internal;

import java.util.List;

public class FirstPlaceSelector {

    public CurrentBuildingProvider<BuildingState> source;

    public FirstPlaceSelector(CurrentBuildingProvider<BuildingState> source) {
        this.source = source;
    }

    public void selectFirstAvailable(Callback callback) {
        if (source == null) {
            callback.onError();
        } else {
            source.loadAll(new CurrentBuildingProvider.DataCallback<List<BuildingState>>() {
                @Override
                public void onSuccess(List<BuildingState> result) {
                    boolean found = false;
                    for (BuildingState item : result) {
                        if (item == null || !item.isWasPositioned()) {
                            continue;
                        }
                        found = true;
                        // The positioned mark is used up on selection: it is cleared before the
                        // building is made current and reported.
                        item.setWasPositioned(false);
                        source.setCurrent(item);
                        callback.onSelected(item);
                        break;
                    }
                    // An empty list, or one with no positioned building, reports an error, just
                    // like a failed load or a null provider.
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

    public interface Callback {
        void onSelected(BuildingState place);
        void onError();
    }
}
