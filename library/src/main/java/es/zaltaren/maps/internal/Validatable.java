package es.zaltaren.maps.internal;

/**
 * Single-method contract: consumes a back press, returning true when it was handled.
 */
public interface Validatable {
    boolean consumeBackPress();
}
