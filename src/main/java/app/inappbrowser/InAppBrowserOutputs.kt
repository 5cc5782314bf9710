package app.inappbrowser

import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.views.DialogUIModel
import y.b.j0.b.g

interface InAppBrowserOutputs {
    val closeClicks: g<Unit>
    val titleUpdates: g<StringSource>
    val loadingUpdates: g<Boolean>
    val backClicks: g<Unit>
    val finishClicks: g<Unit>
    val uiModelUpdates: g<InAppBrowserUIModel>
    val dialogUpdates: g<DialogUIModel>
    val reloadClicks: g<Unit>
    val retryClicks: g<Unit>
}
