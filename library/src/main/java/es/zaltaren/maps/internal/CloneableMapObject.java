/*
 * Marks map objects that can also be cloned, combining MapObject and Cloneable.
 */
package es.zaltaren.maps.internal;

public interface CloneableMapObject extends MapObject, Cloneable {}
