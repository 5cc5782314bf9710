/*
 * Runnable that hides a view only when the target alpha is exactly zero, then always calls the
 * optional callback.
 */
package app.ui.animation

import android.view.View

class VisibilityRunnable(
        private val view: View,
        private val targetAlpha: Float,
        private val fallbackToInvisible: Boolean,
        private val callback: (() -> Unit)?
) : Runnable {

    override fun run() {
        // This is an exact float match, so a target of 0.01f leaves the view visible.
        if (targetAlpha == 0f) {
            view.visibility = if (fallbackToInvisible) View.INVISIBLE else View.GONE
        }
        callback?.invoke()
    }
}
