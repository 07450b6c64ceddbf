/*
 * Deprecated, empty class with no fields or methods.
 */
package es.zaltaren.maps.internal;

@Deprecated
public class LegacyMapStub {
}
