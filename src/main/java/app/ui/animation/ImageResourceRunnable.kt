/*
 * Runnable that swaps an ImageView's drawable when run, then scales the view back to full size
 * over half the given duration.
 */
package app.ui.animation

import android.widget.ImageView
import androidx.annotation.DrawableRes

class ImageResourceRunnable(
        private val image: ImageView,
        @DrawableRes private val resId: Int?,
        private val animationDuration: Long
) : Runnable {

    override fun run() {
        // A null resId clears the image to a transparent color and leaves the scale untouched.
        resId?.let {
            image.setImageResource(it)
            image.animate()
                    .setDuration(animationDuration / 2)
                    .scaleX(1f)
                    .scaleY(1f)
        } ?: run {
            image.setImageResource(android.R.color.transparent)
        }
    }
}
