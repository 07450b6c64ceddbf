// Stand-in for the maker's positioning SDK: a ground-truth point (where the user really is) on a floor.
package es.zaltaren.sdk.model.location.groundtruth;

public class GroundTruthEvent {

    private final float x;
    private final float y;
    private final int floorId;
    private final long time;

    /**
     * @param x metres in the building frame
     * @param y metres in the building frame
     */
    public GroundTruthEvent(float x, float y, int floorId) {
        this.x = x;
        this.y = y;
        this.floorId = floorId;
        this.time = System.currentTimeMillis();
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getFloorId() {
        return floorId;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "GroundTruthEvent{x=" + x + ", y=" + y + ", floor=" + floorId + ", time=" + time + "}";
    }
}
