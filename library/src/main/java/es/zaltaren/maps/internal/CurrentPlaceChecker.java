/*
 * Reports whether a point lies in the provider's current building. A match needs a current
 * building, a selected floor, and the point inside that building; every other case ends in
 * onNoMatch.
 */
package es.zaltaren.maps.internal;

public class CurrentPlaceChecker {

    public CurrentBuildingProvider<BuildingState> source;

    public CurrentPlaceChecker(CurrentBuildingProvider<BuildingState> source) {
        this.source = source;
    }

    public void checkLocation(GeoPoint point, Callback callback) {
        BuildingState current = source.getCurrent();
        if (current == null) {
            callback.onNoMatch();
        } else if (current.getSelectedFloor() == null) {
            callback.onNoMatch();
        } else if (current.isPointInside(point)) {
            callback.onPlaceMatched(current, point);
        } else {
            callback.onNoMatch();
        }
    }

    public interface Callback {
        void onPlaceMatched(BuildingState place, GeoPoint geoPoint);
        void onNoMatch();
    }
}
