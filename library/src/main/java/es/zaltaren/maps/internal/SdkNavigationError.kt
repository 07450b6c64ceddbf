/*
 * Adapts an SDK Error to the wayfinding NavigationError interface by copying its code and message
 * unchanged.
 */
package es.zaltaren.maps.internal

import es.zaltaren.sdk.error.Error
import es.zaltaren.wayfinding.navigation.NavigationError

internal class SdkNavigationError(override val code: Int, override val message: String) :
  NavigationError {

  companion object {
    /**
     * Lets Java call this as a static method on the class.
     */
    @JvmStatic
    fun fromSdkError(error: Error): SdkNavigationError =
      SdkNavigationError(
        code = error.code,
        message = error.message,
      )
  }
}
