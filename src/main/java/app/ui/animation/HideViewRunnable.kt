/*
 * Runnable that hides an ImageView when run, keeping its layout space only if fallbackToInvisible
 * is true.
 */
package app.ui.animation

import android.view.View
import android.widget.ImageView

class HideViewRunnable(
        private val view: ImageView,
        private val fallbackToInvisible: Boolean
) : Runnable {

    override fun run() {
        view.visibility = if (fallbackToInvisible) View.INVISIBLE else View.GONE
    }
}
