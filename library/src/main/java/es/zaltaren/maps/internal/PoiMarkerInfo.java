package es.zaltaren.maps.internal;

import com.google.android.gms.maps.model.LatLng;

import es.zaltaren.sdk.model.cartography.Poi;

public class PoiMarkerInfo {
    public int id;
    public int buildingId;
    public int floorId;
    public LatLng position;
    public Poi poi;

    /**
     * Joins building, floor and POI id with dashes, e.g. 2, 7 and 0 give "2-7-0".
     */
    public String getKey() {
        return buildingId + "-" + floorId + "-" + id;
    }
}
