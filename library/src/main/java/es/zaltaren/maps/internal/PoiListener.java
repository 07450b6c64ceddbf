/*
 * Callback contract for showing, hiding, removing and updating points of interest by id.
 */
package es.zaltaren.maps.internal;

public interface PoiListener {

    void showPoi(int id, int floorId, BuildingState building, boolean core);

    void setPoiVisible(int id, boolean visible);

    void lock();

    void removePoi(int id);

    void updateCustomSavedPoi(int id);
}
