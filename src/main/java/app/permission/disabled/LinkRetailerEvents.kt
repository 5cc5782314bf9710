package app.permission.disabled

import app.inappbrowser.BrowserConfig
import app.resource.ErrorDialogUiModel
import app.retailers.ui.LinkRetailerUIModel
import com.obletix.ciapp.ui.helpers.ProgressState
import y.b.j0.b.g

/**
 * Streams the link screen renders. Progress comes both as a Boolean flag and as a ProgressState.
 */
interface LinkRetailerEvents {
    val linkStatusUpdates: g<BrowserConfig>
    val retailerEvents: g<ErrorDialogUiModel>
    val closeEvents: g<Unit>
    val openEvents: g<Unit>
    val loadingChanges: g<Boolean>
    val retailerUpdates: g<LinkRetailerUIModel>
    val progressStates: g<ProgressState>
}
