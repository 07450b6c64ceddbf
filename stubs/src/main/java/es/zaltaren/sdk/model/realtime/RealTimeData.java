// Stand-in for the maker's positioning SDK: the positions of the devices in a building at one moment.
package es.zaltaren.sdk.model.realtime;

import java.util.ArrayList;
import java.util.List;

import es.zaltaren.sdk.model.location.Location;

public class RealTimeData {

    private final List<Location> locations;

    public RealTimeData(List<Location> locations) {
        this.locations = new ArrayList<>(locations);
    }

    /**
     * A new modifiable list on every call: a caller may remove entries from it.
     */
    public List<Location> getLocations() {
        return new ArrayList<>(locations);
    }

    @Override
    public String toString() {
        return "RealTimeData{locations=" + locations + "}";
    }
}
