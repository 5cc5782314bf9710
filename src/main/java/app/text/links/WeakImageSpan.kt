/*
 * Draws its image vertically centred in the line. It holds the drawable from getDrawable only
 * weakly, so the drawable is fetched again once it has been collected.
 */
package app.text.links

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan
import java.lang.ref.WeakReference

@Suppress("DEPRECATION")
/**
 * ImageSpan that caches its drawable in a weak reference and draws it vertically centered.
 */
class WeakImageSpan(drawable: Drawable) : ImageSpan(drawable) {

    private var cachedDrawable: WeakReference<Drawable>? = null

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        var drawable: Drawable? = cachedDrawable?.get()
        if (drawable == null) {
            drawable = getDrawable()
            cachedDrawable = WeakReference(drawable)
        }

        if (drawable == null) {
            throw NullPointerException()
        }

        // save and restore keep the translate from leaking into later drawing on the canvas.
        canvas.save()
        // Uses bounds.bottom as the height: with top 0, bottom 40 and a height of 20, the offset
        // is 10.
        val transY = top + (bottom - top - drawable.bounds.bottom) / 2
        canvas.translate(x, transY.toFloat())
        drawable.draw(canvas)
        canvas.restore()
    }
}
