/*
 * Presents the in-app browser. It turns BasePresenter's attach signal into three streams: a title,
 * a page model carrying the cookie header text, and a loading flag. It also turns view taps into
 * output streams. Each view callback pushes into its own PublishSubject, which is exposed as a
 * Flowable that drops items while the consumer is not requesting. The external-browser flow takes
 * two steps: onExternalBrowserTapped emits a confirmation dialog, and only an OK result passed to
 * onDialogResult reaches externalBrowserClicks.
 */
package com.obletix.ciapp.common.browser

import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.presenters.BasePresenter
import com.obletix.ciapp.common.views.DialogController
import com.obletix.ciapp.common.views.DialogUIModel
import app.inappbrowser.CookieStringProvider
import app.inappbrowser.InAppBrowserContract
import app.inappbrowser.InAppBrowserOutputs
import app.inappbrowser.InAppBrowserUIModel
import app.inappbrowser.InAppBrowserView
import app.resource.state.ResourceState
import app.dashboard.events.AppNavigator
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import kotlin.LazyThreadSafetyMode
import org.koin.core.context.KoinContextHandler

class InAppBrowserPresenter(browser: InAppBrowserModel) :
    BasePresenter(),
    InAppBrowserContract,
    InAppBrowserView,
    InAppBrowserOutputs {

    /**
     * Emits the fixed title once per attach emission; LATEST keeps only the newest value if the
     * consumer lags.
     */
    private val titleState: Flowable<StringSource> = onAttachedProperty.map<StringSource> { StringSource.String(browser.title) }.toFlowable(BackpressureStrategy.LATEST)

    /**
     * Resolved from Koin on first use, which happens inside the cookie flatMap on the io scheduler
     * rather than at construction; NONE means no locking around that first resolution.
     */
    private val cookieService: CookieStringProvider by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<CookieStringProvider>()
    }

    override val uiModelUpdates: Flowable<InAppBrowserUIModel>
    override val loadingUpdates: Flowable<Boolean>

    init {
        // Fetching on Schedulers.io and then calling share() lets uiModelUpdates and
        // loadingUpdates, when subscribed together, observe one fetch per attach instead of
        // subscribing to the cookie source twice.
        val cookieState = onAttachedProperty
            .observeOn(Schedulers.io())
            // The cookie is only requested when the page needs it
            .flatMap {
                if (browser.cookieRequired) cookieService.getCookieString() else Observable.just(ResourceState.Success(null))
            }
            .share()
        this.uiModelUpdates = cookieState
            .map {
                // Only a Success state supplies the cookie, and loading or error states give null.
                // A null cookie is written into the string as CIUser=null, which is what happens
                // when cookieRequired is false.
                val cookie = when (it) {
                    is ResourceState.Success -> it.value
                    else -> null
                }
                InAppBrowserUIModel(browser.url, "CIUser=$cookie")
            }
            .toFlowable(BackpressureStrategy.LATEST)
        // True while the cookie source reports Loading and false for any other state; with
        // cookieRequired false it emits a single false per attach.
        loadingUpdates = cookieState.map { it is ResourceState.Loading }.toFlowable(BackpressureStrategy.LATEST)
    }

    private val previousTapped = PublishSubject.create<Unit>()
    override val backClicks: Flowable<Unit> = previousTapped.toFlowable(BackpressureStrategy.DROP)

    private val nextTapped = PublishSubject.create<Unit>()
    override val forwardClicks: Flowable<Unit> = nextTapped.toFlowable(BackpressureStrategy.DROP)

    private val reloadTapped = PublishSubject.create<Unit>()
    override val reloadClicks: Flowable<Unit> = reloadTapped.toFlowable(BackpressureStrategy.DROP)

    private val urlChanged = PublishSubject.create<String>()
    private val dialogResult = PublishSubject.create<DialogController.Result>()

    /**
     * Each URL passed to onExternalBrowserTapped becomes an OK/Cancel dialog naming that URL.
     */
    private val externalBrowserTappedState: Flowable<DialogUIModel> = urlChanged
        .map {
            DialogUIModel(
                description = StringSource.String("Load $it in external browser"),
                actions = listOf(
                    DialogUIModel.Action(StringSource.Res(R.string.common_dialogOk_button), DialogController.Result.Custom("button.ok")),
                    DialogUIModel.Action(StringSource.Res(R.string.common_dialogCancel_button), DialogController.Result.Dismiss)
                )
            )
        }
        .toFlowable(BackpressureStrategy.DROP)

    /**
     * Compares each result with a newly built Custom("button.ok"), so it relies on equality rather
     * than identity, and the tag must match the OK action built in the dialog above; Dismiss
     * results are filtered out.
     */
    override val externalBrowserClicks: Flowable<Unit> = dialogResult
        .filter { it == DialogController.Result.Custom("button.ok") }
        .map {}
        .toFlowable(BackpressureStrategy.DROP)

    private val closeTapped = PublishSubject.create<Unit>()
    private val closeTappedState: Flowable<Unit> = closeTapped.toFlowable(BackpressureStrategy.DROP)

    override val navigator = AppNavigator.Browser(browser.tracking)

    override val dialogUpdates: Flowable<DialogUIModel>
        get() = externalBrowserTappedState
    /**
     * dismissClicks emits on each onCloseTapped call.
     */
    override val dismissClicks: Flowable<Unit>
        get() = closeTappedState

    override fun onExternalBrowserTapped(url: String) {
        urlChanged.onNext(url)
    }

    override fun onNextTapped() {
        nextTapped.onNext(Unit)
    }

    override fun onReloadTapped() {
        reloadTapped.onNext(Unit)
    }

    override fun onCloseTapped() {
        closeTapped.onNext(Unit)
    }

    override val titleUpdates: Flowable<StringSource>
        get() = titleState

    override fun onDialogResult(result: DialogController.Result) {
        dialogResult.onNext(result)
    }

    override fun onPreviousTapped() {
        previousTapped.onNext(Unit)
    }

    /**
     * The presenter implements both contracts itself, so view and outputs are the same instance.
     */
    override val view: InAppBrowserView = this
    override val outputs: InAppBrowserOutputs = this
}
