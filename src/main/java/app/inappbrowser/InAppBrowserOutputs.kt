package app.inappbrowser

import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.views.DialogUIModel
import io.reactivex.rxjava3.core.Flowable

interface InAppBrowserOutputs {
    val forwardClicks: Flowable<Unit>
    val titleUpdates: Flowable<StringSource>
    val loadingUpdates: Flowable<Boolean>
    val backClicks: Flowable<Unit>
    val finishClicks: Flowable<Unit>
    val uiModelUpdates: Flowable<InAppBrowserUIModel>
    val dialogUpdates: Flowable<DialogUIModel>
    val reloadClicks: Flowable<Unit>
    val retryClicks: Flowable<Unit>
}
