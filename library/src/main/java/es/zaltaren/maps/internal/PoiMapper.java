/*
 * Turns PlaceItem holders into LevelInfo values by parsing the POI's string ids as ints, giving
 * one output per input.
 */
package es.zaltaren.maps.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps a POI holder to the LevelInfo that the search and the level picker take: floorId is the
 * POI id, floorNumber the id of its floor and floorName its name. Both ids must be numeric.
 */
public class PoiMapper {

    public LevelInfo toPoi(PlaceItem holder) {
        LevelInfo info = new LevelInfo();
        // Integer.parseInt throws NumberFormatException on a non-numeric identifier, and "07"
        // parses to 7, so ids that PlaceItem treats as different can become equal here.
        info.setFloorId(Integer.parseInt(holder.poi.getIdentifier()));
        info.setFloorNumber(Integer.parseInt(holder.poi.getFloorIdentifier()));
        info.setFloorName(holder.poi.getName());
        return info;
    }

    /**
     * Keeps the order of the input.
     */
    public List<LevelInfo> toPois(List<PlaceItem> holders) {
        List<LevelInfo> infos = new ArrayList<>(holders.size());
        // One bad id throws out of the loop, so the caller gets no partial list.
        for (PlaceItem holder : holders) {
            infos.add(toPoi(holder));
        }
        return infos;
    }
}
