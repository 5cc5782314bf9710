package com.obletix.ciapp.ui.helpers

import android.view.inputmethod.EditorInfo
import com.jakewharton.rxbinding4.widget.TextViewEditorActionEvent

/**
 * True only when the event's actionId equals EditorInfo.IME_ACTION_DONE.
 */
object ActionDoneCheck : (TextViewEditorActionEvent) -> Boolean {
    override fun invoke(event: TextViewEditorActionEvent): Boolean = event.actionId == EditorInfo.IME_ACTION_DONE
}
