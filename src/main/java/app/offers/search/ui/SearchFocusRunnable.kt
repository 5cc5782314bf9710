package app.offers.search.ui

import android.view.View
import com.obletix.ciapp.rebates.view.OffersSearchController

class SearchFocusRunnable(private val owner: OffersSearchController.AttachCallback) : Runnable {
    override fun run() {
        owner.controller.binding.searchField.requestFocus(View.FOCUS_DOWN, null)
    }
}
