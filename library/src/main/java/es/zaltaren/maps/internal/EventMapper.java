/*
 * Wraps each ZaltarenEvent in its own GeofenceEventHolder; toEventModels keeps input order,
 * returns one holder per event, and returns an empty list for an empty input.
 */
package es.zaltaren.maps.internal;

import es.zaltaren.sdk.v1.ZaltarenEvent;

import java.util.ArrayList;
import java.util.List;

public class EventMapper {

    public GeofenceEventHolder toEventModel(ZaltarenEvent event) {
        GeofenceEventHolder holder = new GeofenceEventHolder();
        holder.event = event;
        return holder;
    }

    public List<GeofenceEventHolder> toEventModels(List<ZaltarenEvent> events) {
        List<GeofenceEventHolder> list = new ArrayList<>(events.size());
        for (ZaltarenEvent event : events) {
            list.add(toEventModel(event));
        }
        return list;
    }
}
