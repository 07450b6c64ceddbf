/*
 * Builds a ResultFilter from the building states in the settings. results holds each building
 * converted to a Level, in the same order, and every index list holds positions in that list.
 */
package es.zaltaren.maps.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the buildings of a camera update into what the map view draws: each building as a Level,
 * and the indexes of the buildings per display change. A building's state after the update says
 * whether it is in view now (wasInside), whether that changed with this update (insideBuilding),
 * and its zoom side before (zoomState) and after (previousZoomState) the update.
 */
public class FloorMapper {

    public final BuildingConverter converter = new BuildingConverter();

    public ResultFilter toFloorDto(MapSettings settings) {
        List<BuildingState> buildings = settings.getItems();
        List<Level> results = converter.convertAll(buildings);
        List<Integer> shownLow = new ArrayList<>();
        List<Integer> shownBig = new ArrayList<>();
        List<Integer> hiddenFromLow = new ArrayList<>();
        List<Integer> hiddenFromBig = new ArrayList<>();
        List<Integer> bigToLow = new ArrayList<>();
        List<Integer> lowToBig = new ArrayList<>();
        List<Integer> lowToLow = new ArrayList<>();
        for (int i = 0; i < buildings.size(); i++) {
            BuildingState building = buildings.get(i);
            boolean inView = building.isWasInside();
            boolean viewChanged = building.isInsideBuilding();
            boolean bigBefore = building.getZoomState() == BuildingState.ZoomLevel.BIG;
            boolean bigAfter = building.getPreviousZoomState() == BuildingState.ZoomLevel.BIG;
            // A building that entered view is sorted by its zoom side after the update, and one
            // that left by its side before. For example, wasInside false, insideBuilding true and
            // zoomState BIG goes to hiddenFromBig.
            if (inView && viewChanged) {
                (bigAfter ? shownBig : shownLow).add(i);
            } else if (!inView && viewChanged) {
                (bigBefore ? hiddenFromBig : hiddenFromLow).add(i);
            } else if (inView) {
                // For a building that stayed in view, only a change of side or staying low is
                // recorded. A building that stays big, or one that stays out of view, goes into no
                // list.
                if (bigBefore && !bigAfter) {
                    bigToLow.add(i);
                } else if (!bigBefore && bigAfter) {
                    lowToBig.add(i);
                } else if (!bigBefore) {
                    lowToLow.add(i);
                }
            }
        }
        // The seven lists travel in ResultFilter's id setters: floorIds takes shownLow, zoneIds
        // shownBig, levelIds hiddenFromLow, markerIds hiddenFromBig, routeIds bigToLow, poiIds
        // lowToBig and selectedIds lowToLow. Readers must use the same pairing.
        ResultFilter filter = new ResultFilter();
        filter.setResults(results);
        filter.setFloorIds(shownLow);
        filter.setZoneIds(shownBig);
        filter.setLevelIds(hiddenFromLow);
        filter.setMarkerIds(hiddenFromBig);
        filter.setRouteIds(bigToLow);
        filter.setPoiIds(lowToBig);
        filter.setSelectedIds(lowToLow);
        return filter;
    }
}
