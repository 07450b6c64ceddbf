/*
 * Stand-in for the part of Google Play services that renders maps on a device: what every
 * object added to a map keeps (id, visibility, z-index, removal). Nothing is drawn.
 */
package es.zaltaren.standin.maps;

/**
 * One object on a {@link StandInMap}. Its delegate is the Proxy the real object (Marker,
 * GroundOverlay, ...) forwards to; the real classes make a new wrapper for each callback, so
 * equality and hash codes come from here.
 */
public abstract class StandInMapObject {

    final StandInMap map;
    final Object delegate;
    private final String id;
    volatile boolean visible;
    volatile float zIndex;
    private volatile boolean removed;

    StandInMapObject(StandInMap map, String id, Class<?> delegateType, boolean visible, float zIndex) {
        this.map = map;
        this.id = id;
        this.visible = visible;
        this.zIndex = zIndex;
        this.delegate = StandInProxies.create(delegateType, this::handle);
    }

    /** Answers one member of the delegate interface, or returns StandInProxies.UNHANDLED. */
    abstract Object handle(String name, Object[] args) throws Exception;

    /** Equality of two delegates, as the real equals(Object) asks for it. */
    final boolean same(Object otherDelegate) {
        return otherDelegate == delegate;
    }

    final void remove() {
        if (!removed) {
            removed = true;
            map.removeObject(this);
        }
    }

    final void markRemoved() {
        removed = true;
    }

    public String getId() {
        return id;
    }

    public boolean isVisible() {
        return visible;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isRemoved() {
        return removed;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + id + (removed ? ", removed" : "") + ", visible=" + visible + ", zIndex=" + zIndex + "}";
    }
}
