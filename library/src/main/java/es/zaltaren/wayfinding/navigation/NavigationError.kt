/*
 * Read-only failure details; message is a non-null String, so every implementation must supply
 * one.
 */
package es.zaltaren.wayfinding.navigation

/**
 * Why a navigation failed, as reported to OnNavigationListener.onNavigationError. Java callers
 * read getCode() and getMessage().
 */
interface NavigationError {

  /**
   * The error code reported by the SDK.
   */
  val code: Int

  val message: String
}
