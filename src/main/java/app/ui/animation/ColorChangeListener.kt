package app.ui.animation

import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.view.View

/** Tints the view's background with each colour the animator passes through. */
class ColorChangeListener(private val view: View) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        view.backgroundTintList = ColorStateList.valueOf(animation.animatedValue as Int)
    }
}
