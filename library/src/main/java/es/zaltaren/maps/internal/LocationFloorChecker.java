/*
 * Checks whether a location falls inside a geofence event's area on that event's floor, and
 * reports the result through a Callback.
 */
package es.zaltaren.maps.internal;

import es.zaltaren.sdk.model.location.Location;

public class LocationFloorChecker {

    public CurrentBuildingProvider<BuildingState> sites;

    public LocationFloorChecker(CurrentBuildingProvider<BuildingState> sites) {
        this.sites = sites;
    }

    public interface Callback {
        void onSuccess();
        void onError();
    }

    /**
     * A missing provider, location, holder or event conversion calls onError. A location that
     * fails the floor or area test returns without calling either callback.
     */
    public void checkLocationInFloor(Location location, GeofenceEventHolder eventHolder, Callback callback) {

        if (sites == null) {
            callback.onError();
            return;
        }
        if(location == null) {
            callback.onError();
            return;
        }
        if(eventHolder == null) {
            callback.onError();
            return;
        }
        if(eventHolder.event.getConversion() == null) {
            callback.onError();
            return;
        }

        int eventFloorId = eventHolder.getFloorId();

        // The location must be indoor, and its floor identifier must equal the event floor id as
        // text: id 3 matches "3". The holder must also contain the location.
        if( !location.isIndoor() ||
                !(location.getFloorIdentifier().equals(String.valueOf(eventFloorId))) ||
                !eventHolder.containsLocation(location)
        ) return;

        callback.onSuccess();
    }
}
