// Stand-in for the maker's positioning SDK: a building with everything inside it (floors, POIs, events).
package es.zaltaren.sdk.model.cartography;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import es.zaltaren.sdk.v1.ZaltarenEvent;

public class BuildingInfo {

    private final Building building;
    private final Collection<Floor> floors;
    private final Collection<Poi> indoorPOIs;
    private final Collection<Poi> outdoorPOIs;
    private final Collection<ZaltarenEvent> events;

    public BuildingInfo(Building building, Collection<Floor> floors, Collection<Poi> indoorPOIs,
                        Collection<Poi> outdoorPOIs, Collection<ZaltarenEvent> events) {
        this.building = building;
        this.floors = Collections.unmodifiableList(new ArrayList<>(floors));
        this.indoorPOIs = Collections.unmodifiableList(new ArrayList<>(indoorPOIs));
        this.outdoorPOIs = Collections.unmodifiableList(new ArrayList<>(outdoorPOIs));
        this.events = Collections.unmodifiableList(new ArrayList<>(events));
    }

    public Building getBuilding() {
        return building;
    }

    public Collection<Floor> getFloors() {
        return floors;
    }

    public Collection<Poi> getIndoorPOIs() {
        return indoorPOIs;
    }

    public Collection<Poi> getOutdoorPOIs() {
        return outdoorPOIs;
    }

    public Collection<ZaltarenEvent> getEvents() {
        return events;
    }

    @Override
    public String toString() {
        return "BuildingInfo{" + building + ", floors=" + floors.size() + ", indoorPOIs=" + indoorPOIs.size()
                + ", outdoorPOIs=" + outdoorPOIs.size() + ", events=" + events.size() + "}";
    }
}
