/*
 * Single-method handler that receives one value of type T.
 */
package es.zaltaren.maps.library.domain.interceptor;

public interface Interceptor<T> {
    void handle(T t);
}
