/*
 * Link span whose drawing follows a pressed flag. A down touch sets the flag; any other action
 * clears it, and the click callback runs only on up. Each change invalidates the view, so
 * updateDrawState repaints with the hover or normal color.
 */
package app.text.links

import android.content.Context
import android.text.TextPaint
import android.view.MotionEvent
import android.view.View
import app.ui.text.Value
import app.ui.text.resolveColor
import com.obletix.ciapp.R

/**
 * Clickable text span that shows the hover color while pressed. Taps are active when tapping
 * in link only.
 */
class TextLinkSpan(
    private val context: Context,
    private val textColor: Value = Value.ResValue(R.color.color787573),
    private val hoverColor: Value = Value.ResValue(R.color.colorCAC4BE),
    private val underlined: Boolean = true,
    private val onClick: (() -> Unit)?
) : LinkSpan() {

    /**
     * The movement method also clears this from outside on a cancel or a miss.
     */
    var pressed = false

    override fun onLinkTouch(view: View, event: MotionEvent) {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> pressed = true
            else -> {
                pressed = false
                if (event.action == MotionEvent.ACTION_UP) {
                    onClick?.invoke()
                }
            }
        }
        view.invalidate()

    }

    override fun updateDrawState(paint: TextPaint) {
        // Runs first, so the underline and color set below override the base link style.
        super.updateDrawState(paint)
        paint.isUnderlineText = underlined
        paint.color = if (pressed) {
            resolveColor(hoverColor, context)
        } else {
            resolveColor(textColor, context)
        }
    }

}
