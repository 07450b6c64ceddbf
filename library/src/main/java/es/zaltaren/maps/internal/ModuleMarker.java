/*
 * Empty marker interface with no methods.
 */
package es.zaltaren.maps.internal;

public interface ModuleMarker {
}
