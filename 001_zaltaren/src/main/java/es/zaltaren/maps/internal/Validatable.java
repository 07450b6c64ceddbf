package es.zaltaren.maps.internal;

/**
 * Single-method contract reporting whether an object is currently valid.
 */
public interface Validatable {
    boolean isValid();
}
