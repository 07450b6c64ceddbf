// Stand-in for the maker's positioning SDK: the callback of its asynchronous calls.
package es.zaltaren.sdk.utils;

import es.zaltaren.sdk.error.Error;

/**
 * Answers an asynchronous call exactly once: with its result or with an {@link Error}.
 */
public interface Handler<T> {

    void onSuccess(T result);

    void onFailure(Error error);
}
