package es.zaltaren.maps.internal;

/**
 * clone is abstract and deprecated, and its return type is narrowed to MapListener2.
 */
public abstract class AbstractMapObject extends BaseShape implements MapListener2 {
    @Override
    @Deprecated
    public abstract MapListener2 clone();
}
