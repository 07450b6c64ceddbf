/*
 * Mutable holder for a floor's name, id, number and order, with plain getters and setters.
 * onFloorChanged has an empty body here. hasFloorId treats only positive ids as present, so the
 * default 0 and negative ids read as absent.
 */
package es.zaltaren.maps.internal;

public class LevelInfo {
    public String floorName;
    public int floorId;
    public int floorNumber;
    public int floorOrder;

    public void onFloorChanged(int floorId){}

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public int getFloorId() {
        return floorId;
    }

    public void setFloorId(int floorId) {
        this.floorId = floorId;
    }

    public boolean hasFloorId() {
        return floorId > 0;
    }

    public int getFloorNumber() {
        return floorNumber;
    }

    public void setFloorNumber(int floorNumber) {
        this.floorNumber = floorNumber;
    }

    public int getFloorOrder() {
        return floorOrder;
    }

    public void setFloorOrder(int floorOrder) {
        this.floorOrder = floorOrder;
    }
}
