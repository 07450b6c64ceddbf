/*
 * Callbacks for showing floor items, selecting an event or a result, and changing the selected
 * floor item, each with its building; done may be null.
 */
package es.zaltaren.maps.internal;

import androidx.annotation.Nullable;

import java.util.List;

public interface ResultListener {

    void onItemsShown(List<FloorItem> selection, BuildingState building, @Nullable DoneListener done);

    void onEventSelected(LevelInfo event, BuildingState building);

    void onResultSelected(SavedMapPoint result, BuildingState building);

    void onPairChanged(FloorItem oldSelected, FloorItem newSelected, BuildingState building);
}
