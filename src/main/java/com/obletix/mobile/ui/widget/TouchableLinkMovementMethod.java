/*
 * mPressedSpan holds the TouchableSpan that was under the finger at ACTION_DOWN. It receives each
 * later event of the gesture until ACTION_UP or ACTION_CANCEL. If the finger moves to other text
 * first, the span gets onCancel and LinkMovementMethod handles the rest of the gesture, as it does
 * for touches that start outside any TouchableSpan.
 */
package com.obletix.mobile.ui.widget;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Hands the touches on a TouchableSpan to that span: every event while the finger stays on the
 * span pressed first, and onCancel once it leaves it.
 */
public class TouchableLinkMovementMethod extends LinkMovementMethod {

    private TouchableSpan mPressedSpan;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        TouchableSpan span = getSpanAt(widget, buffer, event);
        // Every DOWN replaces the pressed span, with null when it lands outside any TouchableSpan.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mPressedSpan = span;
        } else if ((mPressedSpan != null) && (span != mPressedSpan)) {
            mPressedSpan.onCancel(widget, event);
            mPressedSpan = null;
        }

        if (mPressedSpan == null) {
            return super.onTouchEvent(widget, buffer, event);
        }
        mPressedSpan.onTouch(widget, event);
        if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
            mPressedSpan = null;
        }
        // Returning true without calling super keeps LinkMovementMethod from also acting on this
        // event.
        return true;
    }

    private static TouchableSpan getSpanAt(TextView widget, Spannable buffer, MotionEvent event) {
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        // Maps the touch into layout coordinates: for example, x 120 with 16 px of left padding
        // and no scroll gives 104.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        TouchableSpan[] spans = buffer.getSpans(offset, offset, TouchableSpan.class);
        // When spans overlap, the first span that getSpans returns is used.
        return (spans.length > 0) ? spans[0] : null;
    }
}
