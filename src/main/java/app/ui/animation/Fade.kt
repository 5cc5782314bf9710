package app.ui.animation

import android.view.View
import com.obletix.ciapp.R

/**
 * Shows the view and fades it to [alpha] over [duration] ms; a fade to zero hides it at the end
 * (INVISIBLE with [fallbackToInvisible], else GONE). The view keeps the target (R.id.fadeTarget), so an
 * alpha animation after a fade-out (animateAlpha) leaves it hidden.
 */
fun View.fadeTo(alpha: Float, duration: Long, fallbackToInvisible: Boolean = false) {
    if (alpha > 0f) visibility = View.VISIBLE
    setTag(R.id.fadeTarget, alpha)
    animate().cancel()
    animate().alpha(alpha).setDuration(duration).withEndAction(VisibilityRunnable(this, alpha, fallbackToInvisible, null)).start()
}

fun View.fadeIn(duration: Long) = fadeTo(1f, duration)

fun View.fadeOut(duration: Long, fallbackToInvisible: Boolean = false) = fadeTo(0f, duration, fallbackToInvisible)
