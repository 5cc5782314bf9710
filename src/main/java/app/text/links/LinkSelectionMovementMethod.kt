/*
 * Turns touches on link spans into press feedback and taps. On down, the link under the finger is
 * told about the touch, remembered and selected; on up, it is told again and the selection is
 * cleared. Cancels, and downs or ups that miss every link, reset the pressed flag of each
 * remembered link. Reset casts each remembered span to TextLinkSpan, so only spans of that type
 * are expected there.
 */
package app.text.links

import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.widget.TextView

/**
 * Custom links movement method that tracks touched links so they are drawn as pressed.
 */
class LinkSelectionMovementMethod : LinkMovementMethod() {

    /**
     * Holds spans pressed on down and not yet released; it is emptied on up, on cancel or on a
     * miss.
     */
    private val selectedLinks = mutableListOf<LinkSpan>()

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val action = event.action
        // A cancel brings no up event, so the pressed state is undone here, and the event is
        // consumed.
        if (action == MotionEvent.ACTION_CANCEL) {
            selectedLinks.forEach {
                (it as TextLinkSpan).pressed = false
                widget.invalidate()
            }
            Selection.removeSelection(buffer)
            selectedLinks.clear()
            return true
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            var x = event.x.toInt()
            var y = event.y.toInt()

            // Touch coordinates are relative to the view. Removing padding and adding scroll gives
            // layout coordinates: for example, x 50 with padding 10 and scroll 0 gives 40.
            x -= widget.totalPaddingLeft
            y -= widget.totalPaddingTop

            x += widget.scrollX
            y += widget.scrollY

            val layout = widget.layout
            val line = layout.getLineForVertical(y)
            val off = layout.getOffsetForHorizontal(line, x.toFloat())

            // The zero-width range finds the spans that cover the offset, and only the first one
            // is used.
            val links = buffer.getSpans(off, off, LinkSpan::class.java)
            if (links.isNotEmpty()) {
                if (action == MotionEvent.ACTION_UP) {
                    links[0].onLinkTouch(widget, event)
                    selectedLinks.clear()
                    Selection.removeSelection(buffer)
                } else if (action == MotionEvent.ACTION_DOWN) {
                    links[0].onLinkTouch(widget, event)
                    selectedLinks.add(links[0])
                    Selection.setSelection(
                        buffer,
                        buffer.getSpanStart(links[0]),
                        buffer.getSpanEnd(links[0])
                    )
                }
                return true
            } else {
                selectedLinks.forEach {
                    (it as TextLinkSpan).pressed = false
                    widget.invalidate()
                }
                selectedLinks.clear()
                Selection.removeSelection(buffer)
            }
        }
        // Other actions, and downs or ups outside any link, fall through to the default link
        // handling.
        return super.onTouchEvent(widget, buffer, event)
    }
}
