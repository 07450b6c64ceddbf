package es.zaltaren.maps.internal;

import com.google.android.gms.maps.model.LatLng;

import es.zaltaren.wayfinding.actions.ActionsCallback;

/**
 * Final step of selectLocation: long-clicks the stored coordinates, then starts a route.
 */
public class LongClickCallback implements ActionsCallback {

    public final BuildingRouteCallback parent;
    public final double latitude;
    public final double longitude;

    public LongClickCallback(BuildingRouteCallback parent, double latitude, double longitude) {
        this.parent = parent;
        this.latitude = latitude;
        this.longitude = longitude;
    }


    @Override
    public void onActionConcluded() {
        MapsActionsController.getMapsFragment(parent.controller).getBuildingsActionsInterface(actions -> {
            // The route start is requested after the long click, inside the same callback.
            actions.onMapLongClick(new LatLng(latitude, longitude));
            MapsActionsController.getMapsFragment(parent.controller).getRouteActionsInterface(routeActions -> routeActions.startRoute());
        });
    }
}
