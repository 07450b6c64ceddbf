package es.zaltaren.maps.internal

import es.zaltaren.sdk.model.cartography.Floor
import es.zaltaren.sdk.model.cartography.Geofence
import es.zaltaren.sdk.model.location.Location
import org.locationtech.jts.geom.Coordinate
import org.locationtech.jts.geom.GeometryFactory
import org.locationtech.jts.geom.Point
import org.locationtech.jts.geom.Polygon

class GeofenceLocator {

  private val geometryFactory = GeometryFactory()

  /**
   * Finds a geofence that contains the given location.
   *
   * @param location Location to find a geofence.
   * @param geofences List of geofences to search in.
   * @return The first geofence that contains the location, or null if no geofence contains the
   * location.
   */
  fun findGeofence(location: Location, geofences: List<Geofence>?): Geofence? {
    val polygons = toPolygons(geofences)
    // The point is built as (latitude, longitude), the same order the polygons use, so containment
    // only holds if both keep that order.
    val point: Point = geometryFactory.createPoint(
      Coordinate(
        location.coordinate.latitude,
        location.coordinate.longitude,
      )
    )
    // The polygons sit in a HashMap, so with overlapping geofences the one returned depends on
    // hash order, not on list order.
    return findContainingGeofence(polygons, point)
  }

  /**
   * Checks if a coordinate is contained in a geofence.
   *
   * @param coordinate Coordinate to check.
   * @param geofence Geofence to check.
   * @return True if the coordinate is contained in the geofence.
   */
  fun containsCoordinate(coordinate: es.zaltaren.sdk.model.location.Coordinate, geofence: Geofence): Boolean {
    val point: Point = geometryFactory.createPoint(
      Coordinate(
        coordinate.latitude,
        coordinate.longitude
      )
    )
    // JTS within() is false for a point exactly on the polygon edge, so boundary coordinates are
    // not counted as contained.
    return point.within(toPolygon(geofence))
  }

  /**
   * Groups geofences by floor.
   *
   * @param geofencesColorMap Map of colors and geofences.
   * @param floors List of floors to group geofences by.
   * @return Map of floors and geofences with color.
   */
  fun groupByFloor(
    geofencesColorMap: Map<Int, List<Geofence>>,
    floors: List<Floor>,
  ): Map<Floor, List<GeofenceWithColor>> {
    val geofencesWithColor: MutableList<GeofenceWithColor> = ArrayList()
    // Flattens the map so each geofence carries the color key it was listed under.
    for ((key, value) in geofencesColorMap) {
      for (geofence in value) {
        geofencesWithColor.add(GeofenceWithColor(key, geofence))
      }
    }
    // first() throws if a geofence's floorIdentifier matches no floor in floors, so every
    // referenced floor must be present.
    return geofencesWithColor.groupBy { geofenceWithColor ->
      floors.first { it.identifier == geofenceWithColor.geofence.floorIdentifier }
    }
  }

  /**
   * Finds the building identifier of a list of geofences.
   *
   * @param geofencesColorMap Map of colors and geofences.
   * @return The building identifier of the first geofence found in the map, or -1 if the map is
   * null, empty or has no geofences.
   */
  fun findBuildingIdentifier(geofencesColorMap: Map<Int, List<Geofence>>?): String {
    // "-1" is the sentinel for a null map, an empty map, or a map whose lists are all empty.
    if (geofencesColorMap == null || geofencesColorMap.isEmpty()) {
      return "-1"
    }
    // Which building is returned depends on the passed map's iteration order.
    for ((_, value) in geofencesColorMap) {
      if (value.isNotEmpty()) {
        return value[0].buildingIdentifier
      }
    }
    return "-1"
  }

  /**
   * Converts a geofence to a polygon.
   *
   * @param geofence Geofence to convert.
   * @return Polygon representation of the geofence.
   */
  private fun toPolygon(geofence: Geofence): Polygon {
    val coordinates: MutableList<Coordinate> = ArrayList()
    // Unlike toPolygons, this does not skip geofences with no points.
    for (point in geofence.polygonPoints) {
      coordinates.add(Coordinate(point.coordinate.latitude, point.coordinate.longitude))
    }
    return geometryFactory.createPolygon(coordinates.toTypedArray())
  }

  /**
   * Converts a list of geofences to polygons.
   *
   * @param geofences Geofences to convert.
   * @return Map of geofences and their polygon representation.
   */
  private fun toPolygons(geofences: List<Geofence>?): Map<Geofence, Polygon> {
    // HashMap iteration order is not the input list order.
    val polygons: MutableMap<Geofence, Polygon> = HashMap()
    if (geofences == null || geofences.isEmpty()) {
      return polygons
    }
    for (geofence in geofences) {
      val coordinates: MutableList<Coordinate> = ArrayList()
      for (point in geofence.polygonPoints) {
        coordinates.add(Coordinate(point.coordinate.latitude, point.coordinate.longitude))
      }
      // Geofences without polygon points are dropped, so they can never match.
      if (coordinates.isNotEmpty()) {
        polygons[geofence] = geometryFactory.createPolygon(coordinates.toTypedArray())
      }
    }
    return polygons
  }

  /**
   * Finds a geofence that contains a point.
   *
   * @param polygons Map of geofences and their polygon representation.
   * @param point Point to find a geofence.
   * @return The first geofence that contains the point, or null if no geofence contains the point.
   */
  private fun findContainingGeofence(
    polygons: Map<Geofence, Polygon>,
    point: Point,
  ): Geofence? {
    if (polygons.isEmpty()) {
      return null
    }
    for ((geofence, polygon) in polygons) {
      if (point.within(polygon)) {
        return geofence
      }
    }
    return null
  }
}
