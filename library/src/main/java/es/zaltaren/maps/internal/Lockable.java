/*
 * Declares a pair of calls that lock and unlock the implementing object.
 */
package es.zaltaren.maps.internal;

public interface Lockable {

    void lock();

    void unlock();
}
