package es.zaltaren.maps.internal;

/**
 * Marks a shape that can be placed on the map.
 */
public interface MapObject {
}
