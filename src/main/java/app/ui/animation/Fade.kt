package app.ui.animation

import android.view.View

/**
 * Shows the view and fades it to [alpha] over [duration] ms; a fade to zero hides it at the end
 * (INVISIBLE with [fallbackToInvisible], else GONE).
 */
fun View.fadeTo(alpha: Float, duration: Long, fallbackToInvisible: Boolean = false) {
    if (alpha > 0f) visibility = View.VISIBLE
    animate().cancel()
    animate().alpha(alpha).setDuration(duration).withEndAction(VisibilityRunnable(this, alpha, fallbackToInvisible, null)).start()
}

fun View.fadeIn(duration: Long) = fadeTo(1f, duration)

fun View.fadeOut(duration: Long, fallbackToInvisible: Boolean = false) = fadeTo(0f, duration, fallbackToInvisible)
