/*
 * Last step of a building load that needs geofences: groups the fetched geofences by the
 * building's floors into the marker that BuildingInfoCallback already filled, then calls its
 * listener's onLoaded. On failure the base handler runs first and the listener gets onError
 * instead, and the marker is left without geofences.
 */
package es.zaltaren.maps.internal;

import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.model.cartography.BuildingInfo;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.Geofence;

import java.util.ArrayList;
import java.util.List;

public class GeofenceCallback extends AuthErrorHandler<List<Geofence>> {

    public final BuildingInfoCallback callback;
    public final BuildingInfo buildingInfo;

    public GeofenceCallback(BuildingInfoCallback buildingInfoCallback, BuildingInfo buildingInfo) {
        super();
        callback = buildingInfoCallback;
        this.buildingInfo = buildingInfo;
    }

    public void onSuccess(List<Geofence> geofences) {
        ArrayList<Floor> floors = new ArrayList<>(buildingInfo.getFloors());
        callback.marker.geofencesByFloor = GeofenceMapper.groupByFloor(floors, geofences);
        callback.listener.onLoaded(callback.marker);
    }

    public void onFailure(Error error) {
        super.onFailure(error);
        callback.listener.onError();
    }
}
