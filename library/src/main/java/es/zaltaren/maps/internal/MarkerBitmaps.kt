/*
 * Loads and scales the bitmaps for the user position marker, tints the position background with
 * the theme's primary color, and frees every bitmap on request. The constructor loads all bitmaps
 * first and then registers itself as a ThemeListener through ThemeManager.prepareCurrentTheme.
 * Afterwards prepareTheme may swap positionBackground for a tinted copy. recycleBitmaps should run
 * only when no marker still draws these bitmaps.
 */
package es.zaltaren.maps.internal

import android.content.Context
import android.graphics.Bitmap
import es.zaltaren.maps.internal.ThemeManager.ThemeListener
import es.zaltaren.maps.library.R
import es.zaltaren.wayfinding.LibrarySettings

class MarkerBitmaps @JvmOverloads constructor(context: Context, settings: LibrarySettings?) :
  ThemeListener {

  var positionIcon: Bitmap?
  var positionArrowIcon: Bitmap?
  var positionBackground: Bitmap?

  // Position outdoor icon bitmap
  val positionOutdoorIcon: Bitmap?

  // Position out of building icon bitmap
  val positionOutOfBuildingIcon: Bitmap?
  val outdoorBackground: Bitmap?
  val outOfBuildingBackground: Bitmap?
  val noPositionIcon: Bitmap?

  init {
    // Markers are shown at quarter size: through scaleBitmap a 200×160 source becomes 50×40. The
    // same factor is passed to loadBitmap for the two icons that settings may override.
    val markerScaleFactor = 0.25f

    // position icon bitmap
    positionIcon = BitmapUtils.loadBitmap(
      context,
      settings?.userPositionIcon,
      R.drawable.zaltaren_position,
      markerScaleFactor
    )

    // person arrow bitmap
    positionArrowIcon = BitmapUtils.loadBitmap(
      context,
      settings?.userPositionArrowIcon,
      R.drawable.zaltaren_pose,
      markerScaleFactor
    )

    // outdoor icon
    val positionOutdoorIcon =
      BitmapUtils.loadBitmapResource(context, R.drawable.zaltaren_position_outdoor)
    // Only the scaled copy is stored, so the full-size source is recycled right after scaling to
    // free its memory.
    this.positionOutdoorIcon = scaleBitmap(positionOutdoorIcon, markerScaleFactor)
    positionOutdoorIcon.recycle()

    // out of building icon
    val outOfBuildingIcon = BitmapUtils.loadBitmapResource(context, R.drawable.zaltaren_position_out_of_building)
    positionOutOfBuildingIcon = scaleBitmap(outOfBuildingIcon, markerScaleFactor)
    outOfBuildingIcon.recycle()

    // background
    positionBackground = BitmapUtils.loadBitmapResource(context, R.drawable.zaltaren_posbg)

    // outdoor background
    outdoorBackground = BitmapUtils.loadBitmapResource(context, R.drawable.zaltaren_posbg_outdoor)

    // personOutOfBd background
    outOfBuildingBackground =
      BitmapUtils.loadBitmapResource(context, R.drawable.zaltaren_posbg_out_of_building)

    // no position icon
    noPositionIcon = BitmapUtils.loadBitmapResource(context, R.drawable.zaltaren_noposition)

    // This call comes last so that positionBackground is already loaded when a theme is applied,
    // because prepareTheme dereferences it with !!.
    ThemeManager.prepareCurrentTheme(this)
  }

  override fun prepareTheme(theme: AppTheme?) {
    theme?.colors?.let { colors ->
      val primaryColor = colors.primary
      // The tinted bitmap replaces the field. With a null theme or null colors, the background
      // stays untinted.
      positionBackground = BitmapUtils.tintBitmap(positionBackground!!, primaryColor)
    }
  }

  /**
   * The fields keep their references after this call, so none of these bitmaps may be drawn or
   * read again.
   */
  fun recycleBitmaps() {
    positionIcon?.recycle()
    positionOutdoorIcon?.recycle()
    positionOutOfBuildingIcon?.recycle()
    positionBackground?.recycle()
    outdoorBackground?.recycle()
    outOfBuildingBackground?.recycle()
    noPositionIcon?.recycle()
    positionArrowIcon?.recycle()
  }

  /**
   * The new size is truncated toward zero, and filtering is enabled to smooth the downscaled
   * result.
   */
  private fun scaleBitmap(bitmap: Bitmap, scale: Float): Bitmap {
    return Bitmap.createScaledBitmap(
      bitmap,
      (bitmap.width * scale).toInt(),
      (bitmap.height * scale).toInt(),
      true
    )
  }
}
