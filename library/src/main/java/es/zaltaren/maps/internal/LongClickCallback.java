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
            // The route start is requested after the long click, inside the same callback, and
            // only for a point the long click takes: a refused one shows its toast and no route.
            actions.onMapLongClick(new LatLng(latitude, longitude));
            new CurrentPlaceChecker(BuildingRepository.getInstance()).checkLocation(new GeoPoint(latitude, longitude), new CurrentPlaceChecker.Callback() {
                @Override
                public void onPlaceMatched(BuildingState place, GeoPoint geoPoint) {
                    MapsActionsController.getMapsFragment(parent.controller).getRouteActionsInterface(routeActions -> routeActions.startRoute());
                }

                @Override
                public void onNoMatch() {
                }
            });
        });
    }
}
