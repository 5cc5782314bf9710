/*
 * Runnable that, when run, asks the controller's bound search bar view to take focus, searching in
 * the FOCUS_DOWN direction with no previously focused rect.
 */
package app.offers.search.ui

import android.view.View
import com.obletix.ciapp.rebates.view.OffersSearchController

class SearchFocusRunnable(private val owner: OffersSearchController) : Runnable {
    override fun run() {
        owner.binding.searchBarView.requestFocus(View.FOCUS_DOWN, null)
    }
}
