/*
 * Streams the browser presenter emits for the screen: navigation, reload, external-browser and
 * dismissal clicks, title and loading changes, page-and-cookie models, and dialogs to show.
 */
package app.inappbrowser

import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.views.DialogUIModel
import io.reactivex.rxjava3.core.Flowable

interface InAppBrowserOutputs {
    val forwardClicks: Flowable<Unit>
    val titleUpdates: Flowable<StringSource>
    val loadingUpdates: Flowable<Boolean>
    val backClicks: Flowable<Unit>
    val reloadClicks: Flowable<Unit>
    val uiModelUpdates: Flowable<InAppBrowserUIModel>
    val dialogUpdates: Flowable<DialogUIModel>
    val externalBrowserClicks: Flowable<Unit>
    val dismissClicks: Flowable<Unit>
}
