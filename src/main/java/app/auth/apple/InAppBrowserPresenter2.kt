/*
 * Drives the in-app browser used for Apple sign-in and acts as its own view and outputs. Each tap
 * method pushes a value into a PublishSubject, which is exposed as a Flowable that drops events
 * when there is no downstream demand. Title and UI model are rebuilt from the fixed
 * InAppBrowserModel on each emission of onAttachedProperty, so they emit only after attachment.
 * Loading is a constant false. A tap on the external-browser button does nothing.
 */
package app.auth.apple

import app.inappbrowser.InAppBrowserOutputs
import app.inappbrowser.InAppBrowserUIModel
import app.inappbrowser.InAppBrowserView
import app.dashboard.events.AppNavigator
import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.browser.InAppBrowserModel
import com.obletix.ciapp.common.presenters.BasePresenter
import com.obletix.ciapp.common.views.DialogController
import com.obletix.ciapp.common.views.DialogUIModel
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject

class InAppBrowserPresenter2(
    browser: InAppBrowserModel
) : BasePresenter(),
    BrowserContract,
    InAppBrowserView,
    InAppBrowserOutputs {

    /**
     * The navigator is built once from the browser's tracking value.
     */
    private val toolbar = AppNavigator.Browser(browser.tracking)
    /**
     * None of these tap subjects replays, so a tap made before a subscriber arrives is lost.
     */
    private val closeTappedProperty = PublishSubject.create<Unit>()
    private val previousTappedProperty = PublishSubject.create<Unit>()
    private val nextTappedProperty = PublishSubject.create<Unit>()
    private val reloadTappedProperty = PublishSubject.create<Unit>()
    private val externalBrowserTappedProperty = PublishSubject.create<String>()
    private val dialogButtonTappedProperty = PublishSubject.create<DialogController.Result>()

    /**
     * onAttachedProperty comes from BasePresenter. Each emission re-emits the same browser title,
     * and LATEST keeps only the newest title when the consumer lags.
     */
    private val title: Flowable<StringSource> = onAttachedProperty
        .map<StringSource> { StringSource.String(value = browser.title) }
        .toFlowable(BackpressureStrategy.LATEST)

    override val titleUpdates: Flowable<StringSource>
        get() = title

    /**
     * The map runs on the io scheduler, so subscribers receive the model on an io thread. The
     * model pairs browser.url with null.
     */
    private val navigationState: Flowable<InAppBrowserUIModel> = onAttachedProperty
        .observeOn(Schedulers.io())
        .map { InAppBrowserUIModel(browser.url, null) }
        .toFlowable(BackpressureStrategy.LATEST)

    override val uiModelUpdates: Flowable<InAppBrowserUIModel>
        get() = navigationState

    /**
     * Emits false once and then completes, whatever the attachment or page state.
     */
    private val loading: Flowable<Boolean> = Flowable.just(false)

    override val loadingUpdates: Flowable<Boolean>
        get() = loading

    /**
     * DROP discards taps that arrive while the subscriber has no outstanding request; the other
     * tap flows below behave the same way.
     */
    private val previousClicks: Flowable<Unit> = previousTappedProperty
        .toFlowable(BackpressureStrategy.DROP)

    /**
     * Fed only by onPreviousTapped().
     */
    override val backClicks: Flowable<Unit>
        get() = previousClicks

    private val nextClicks: Flowable<Unit> = nextTappedProperty
        .toFlowable(BackpressureStrategy.DROP)

    /**
     * Fed only by onNextTapped().
     */
    override val forwardClicks: Flowable<Unit>
        get() = nextClicks

    private val closeClicks: Flowable<Unit> = closeTappedProperty
        .toFlowable(BackpressureStrategy.DROP)

    /**
     * Fed only by onCloseTapped(), through closeTappedProperty.
     */
    override val dismissClicks: Flowable<Unit>
        get() = closeClicks

    private val reloadButtonClicks: Flowable<Unit> = reloadTappedProperty
        .toFlowable(BackpressureStrategy.DROP)

    /**
     * Fed only by onReloadTapped(), through reloadTappedProperty.
     */
    override val reloadClicks: Flowable<Unit>
        get() = reloadButtonClicks

    /**
     * The emitted URL is ignored, and every emission turns into the same dialog: a fixed security
     * message with one OK action whose result is Dismiss.
     */
    private val dialogUi = externalBrowserTappedProperty
        .map {
            DialogUIModel(
                description = StringSource.String(
                    value = "Due to security reasons, apple authentication cannot be done in external browser."
                ),
                actions = listOf(
                    DialogUIModel.Action(
                        title = StringSource.Res(R.string.common_dialogOk_button),
                        result = DialogController.Result.Dismiss
                    )
                )
            )
        }
        .toFlowable(BackpressureStrategy.DROP)

    override val dialogUpdates: Flowable<DialogUIModel>
        get() = dialogUi

    // Dialog results are never forwarded.
    private val dialogButtonClicks: Flowable<Unit> = dialogButtonTappedProperty
        .filter { false }
        .map { Unit }
        .toFlowable(BackpressureStrategy.DROP)

    override val externalBrowserClicks: Flowable<Unit>
        get() = dialogButtonClicks

    /**
     * Both view and outputs return this, so a single instance serves as contract, view and
     * outputs.
     */
    override val view: InAppBrowserView
        get() = this

    override val outputs: InAppBrowserOutputs
        get() = this

    override val navigator: AppNavigator
        get() = toolbar

    override fun onReloadTapped() {
        reloadTappedProperty.onNext(Unit)
    }

    override fun onNextTapped() {
        nextTappedProperty.onNext(Unit)
    }

    /**
     * External-browser taps are ignored here.
     */
    override fun onExternalBrowserTapped(url: String) = Unit

    override fun onCloseTapped() {
        closeTappedProperty.onNext(Unit)
    }

    override fun onDialogResult(result: DialogController.Result) {
        dialogButtonTappedProperty.onNext(result)
    }

    override fun onPreviousTapped() {
        previousTappedProperty.onNext(Unit)
    }
}
