/*
 * View animation helpers that slide a view up from below its slot, fade it out and then hide it,
 * or grow it downward from its top edge. All three use ViewPropertyAnimator with its default
 * duration.
 */
package es.zaltaren.maps.internal

import android.animation.Animator
import android.view.View
import android.view.ViewGroup

object ViewAnimations {

    @JvmStatic
    fun slideInFromBottom(view: View) {
        view.clearAnimation()

        val bottomMargin = (view.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
        // Starts the view offset by its height plus its bottom padding and margin, so it begins
        // fully below its slot. For example, 120 + 8 + 16 = 144 px down.
        view.translationY = (view.height + view.paddingBottom + bottomMargin).toFloat()

        view.visibility = View.VISIBLE

        view.animate()
            .translationY(0f)
            .setListener(object : AnimationListener {
                override fun onAnimationEnd(animation: Animator) {
                    view.translationY = 0f
                }
            })
    }

    @JvmStatic
    fun fadeOut(view: View) {
        view.clearAnimation()
        // Stops any running slide or expand before the fade starts.
        view.animate().cancel()

        view.animate()
            .alpha(0f)
            .setListener(object : AnimationListener {
                override fun onAnimationEnd(animation: Animator) {
                    // Alpha returns to 1 after hiding so that a later show is not invisible.
                    view.visibility = View.GONE
                    view.alpha = 1f
                }
            })
    }

    @JvmStatic
    fun expandVertically(view: View) {
        // With the pivot at the top, the scale grows downward from the top edge.
        view.pivotY = 0f
        view.scaleY = 0f
        view.visibility = View.VISIBLE

        view.animate()
            .scaleY(1f)
            // Drops a listener left by an earlier animation, such as fadeOut's hiding one.
            .setListener(null)
    }


    /**
     * The empty defaults leave only onAnimationEnd to implement.
     */
    interface AnimationListener : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {}
        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationCancel(animation: Animator) {}
    }
}
