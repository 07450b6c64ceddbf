/*
 * Callback pair for an asynchronous operation: onSuccess carries a non-null value, and onError
 * carries only a string resource id to show.
 */
package es.zaltaren.maps.internal;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

/**
 * Answer of an operation that yields a value or fails with a message for the user.
 */
public interface ResultCallback<T> {

    void onSuccess(@NonNull T result);

    /**
     * @param msg string resource of the message to show.
     */
    void onError(@StringRes int msg);
}
