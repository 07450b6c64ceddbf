package es.zaltaren.maps.internal;

/**
 * Helper interface to implement callbacks.
 */
public interface Completion {
    /**
     * Has a single abstract method, so a lambda can implement it.
     */
    void onComplete();
}
