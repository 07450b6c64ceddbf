package es.zaltaren.maps.internal

import es.zaltaren.sdk.model.cartography.Point
import es.zaltaren.wayfinding.navigation.Destination
import es.zaltaren.wayfinding.navigation.Navigation

internal class DestinationNavigation(
  override val category: Destination.Category,
  override val point: Point,
  override val status: Navigation.Status,
  override val identifier: String?,
  override val name: String?,
) : Navigation, Destination {


  /**
   * This object is both the navigation and its destination, so it returns itself.
   */
  override val destination: Destination
    get() = this

  override fun toString(): String {
    return "Nav $status#$category(id: $identifier, name: $name)@$point.}"
  }
}
