/*
 * Declares no fields or methods; an instance carries no state.
 */
package es.zaltaren.maps.internal;

public class EmptyHolder {
}
