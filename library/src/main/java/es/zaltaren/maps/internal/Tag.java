/*
 * Empty interface: it declares no methods, so implementing it adds only the type.
 */
package es.zaltaren.maps.internal;

public interface Tag {

}
