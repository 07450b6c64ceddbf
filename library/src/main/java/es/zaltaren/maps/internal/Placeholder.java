/*
 * Empty class with no fields or methods.
 */
package es.zaltaren.maps.internal;

public class Placeholder {}
