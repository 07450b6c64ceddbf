package es.zaltaren.maps.internal;

/**
 * clone is abstract and deprecated, and its return type is narrowed to CloneableMapObject.
 */
public abstract class AbstractMapObject extends BaseShape implements CloneableMapObject {
    @Override
    @Deprecated
    public abstract CloneableMapObject clone();
}
