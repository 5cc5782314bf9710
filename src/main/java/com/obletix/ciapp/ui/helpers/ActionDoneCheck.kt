package com.obletix.ciapp.ui.helpers

import android.view.inputmethod.EditorInfo
import f.o.b.c.a

/**
 * True only when the event's b field equals EditorInfo.IME_ACTION_DONE.
 */
object ActionDoneCheck : (a) -> Boolean {
    override fun invoke(event: a): Boolean = event.b == EditorInfo.IME_ACTION_DONE
}
