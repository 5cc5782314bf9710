package app.text.links

import android.text.TextPaint
import android.text.style.CharacterStyle
import android.view.MotionEvent
import android.view.View

/**
 * This class represents a [CharacterStyle] that behaves as a link in a [TextView].
 */
abstract class LinkSpan : CharacterStyle() {

    /**
     * Default link look: the paint's link color plus an underline. Subclasses calling super can
     * then replace either.
     */
    override fun updateDrawState(paint: TextPaint) {
        // set link color & underline by default
        paint.color = paint.linkColor
        paint.isUnderlineText = true
    }

    /**
     * Called when the link is touched.
     */
    abstract fun onLinkTouch(view: View, event: MotionEvent)

}
