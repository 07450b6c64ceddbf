/*
 * Immutable snapshot of a navigation session that is both the navigation and its own destination,
 * so getDestination returns the same object.
 */
package es.zaltaren.maps.internal

import es.zaltaren.sdk.model.cartography.Point
import es.zaltaren.sdk.model.directions.Route
import es.zaltaren.wayfinding.navigation.Destination
import es.zaltaren.wayfinding.navigation.Navigation

/**
 * All values are fixed at construction, so a changed status or route needs a new instance.
 */
internal class DestinationNavigation(
  override val category: Destination.Category,
  override val point: Point,
  private val status: Navigation.Status,
  override val identifier: String?,
  override val name: String?,
  private val route: Route?,
) : Navigation, Destination {


  override fun getDestination(): Destination = this

  override fun getStatus() = status

  /**
   * The route of the session being navigated, none before the first one is calculated.
   */
  override fun getRoute(): Route? = route

  override fun toString(): String {
    return "Nav $status#$category(id: $identifier, name: $name)@$point.}"
  }
}
