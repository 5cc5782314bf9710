package app.retailers.ui

import android.view.View
import com.obletix.ciapp.redeem.view.RetailersSearchController

/** Make the [RetailersSearchController] request keyboard focus from its search field.  */
internal class RetailersSearchFocusRunnable(private val listener: RetailersSearchController.OnAttachListener) : Runnable {
    override fun run() {
        val controller = listener.controller
        RetailersSearchController.bindingOf(controller).searchInput.requestFocus(View.FOCUS_DOWN, null)
    }
}
