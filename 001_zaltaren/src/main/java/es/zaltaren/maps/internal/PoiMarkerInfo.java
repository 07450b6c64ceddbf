package es.zaltaren.maps.internal;

import com.google.android.gms.maps.model.LatLng;

import es.zaltaren.sdk.model.cartography.Poi;

public class PoiMarkerInfo {
    public int levelIndex;
    public int buildingIndex;
    public int floorNumber;
    public LatLng position;
    public Poi poi;

    /**
     * Joins the three numbers with dashes, e.g. 2, 7 and 0 give "2-7-0".
     */
    public String getKey() {
        return levelIndex + "-" + buildingIndex + "-" + floorNumber;
    }
}
