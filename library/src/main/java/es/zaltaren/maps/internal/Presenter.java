/*
 * Declares an interface with no members, usable only as a type.
 */
package es.zaltaren.maps.internal;

public interface Presenter {
}
