/*
 * Show and hide animations built on ViewPropertyAnimator. scaleIn grows a view downward from its
 * top edge, and slideUp moves it up from just below its resting place. fadeOut fades a visible
 * view and then sets it GONE.
 */
package es.zaltaren.maps.internal

import android.animation.Animator
import android.view.View
import android.view.ViewGroup

object ViewAnimations {

    @JvmStatic
    fun scaleIn(view: View) {
        // The pivot sits at the top, so the view grows downward from there.
        view.pivotY = 0f
        view.scaleY = 0f
        view.visibility = View.VISIBLE
        // A listener left by an earlier animation, such as fadeOut's, would hide the view again.
        view.animate().scaleY(1f).setListener(null)
    }

    @JvmStatic
    fun slideUp(view: View) {
        view.clearAnimation()
        // The offset is height plus bottom padding plus bottom margin, for example 100 + 8 + 16 =
        // 124 px, so the view starts fully below its resting position.
        val dy = view.height + view.paddingBottom +
            ((view.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
        view.translationY = dy.toFloat()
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
        // Views that are already invisible or gone are left alone.
        if (view.visibility != View.VISIBLE) return
        view.clearAnimation()
        // Any running property animation is stopped before the fade starts.
        view.animate().cancel()
        view.animate()
            .alpha(0f)
            .setListener(object : AnimationListener {
                override fun onAnimationEnd(animation: Animator) {
                    view.visibility = View.GONE
                    // Alpha is restored to 1 so that a later scaleIn or slideUp shows the view
                    // opaque.
                    view.alpha = 1f
                }
            })
    }

    // Listener that only requires onAnimationEnd to be implemented
    interface AnimationListener : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    }
}
