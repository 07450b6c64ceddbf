/*
 * Read-only description of a navigation target: category tells whether identifier holds a POI id,
 * and point gives its position on the map.
 */
package es.zaltaren.wayfinding.navigation

import es.zaltaren.sdk.model.cartography.Point

/**
 * Where a navigation goes: a POI, or a plain location on the map. Java callers read
 * getCategory(), getPoint(), getIdentifier() and getName().
 */
interface Destination {

  enum class Category {
    POI,
    LOCATION
  }

  val category: Category

  val point: Point

  /**
   * The POI identifier, or null for a location.
   */
  val identifier: String?

  val name: String?
}
