/*
 * Lists the streams a link retailer screen observes: browser configs to open, error dialogs, close
 * and open signals, loading flags, retailer UI models and progress states.
 */
package app.permission.disabled

import app.inappbrowser.BrowserConfig
import app.resource.ErrorDialogUIModel
import app.retailers.ui.LinkRetailerUIModel
import com.obletix.ciapp.ui.helpers.ProgressState
import io.reactivex.rxjava3.core.Flowable

interface LinkRetailerEvents {
    val linkStatusUpdates: Flowable<BrowserConfig>
    val retailerEvents: Flowable<ErrorDialogUIModel>
    val closeEvents: Flowable<Unit>
    val openEvents: Flowable<Unit>
    val loadingChanges: Flowable<Boolean>
    val retailerUpdates: Flowable<LinkRetailerUIModel>
    val progressStates: Flowable<ProgressState>
}
