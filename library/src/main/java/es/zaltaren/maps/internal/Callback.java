/*
 * ActionsManager calls only onSuccess, with the presenter it was waiting for.
 */
package es.zaltaren.maps.internal;

/**
 * One result delivered later. Callers that only need the result may pass a lambda; onError does
 * nothing unless overridden.
 */
public interface Callback<T> {

    void onSuccess(T result);

    default void onError() {}
}
