/*
 * Subinterface of MapListener that declares no methods of its own.
 */
package es.zaltaren.maps.internal;

public interface MapListener2 extends MapListener {}
