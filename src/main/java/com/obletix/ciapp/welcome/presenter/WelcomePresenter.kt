/*
 * Drives the welcome screen in two ways. Each emission of onAttachedProperty becomes a freshly
 * built title and subtitle model. Each dismiss call pushes into the started subject, which starts
 * a task-state request on the IO scheduler. One shared request stream feeds both the finished
 * signal and the progress states, so both outputs see the same results. Because started is a
 * PublishSubject, a dismiss that arrives before anything subscribes to finished or progress is
 * dropped.
 */
package com.obletix.ciapp.welcome.presenter

import android.graphics.Typeface
import android.text.style.StyleSpan
import app.dashboard.events.AppNavigator
import app.migration.TaskStateSource
import app.result.Resource
import app.result.SuccessToUnitMapper
import app.welcome.contract.WelcomeComponent
import app.welcome.contract.WelcomePresenter2
import app.welcome.contract.WelcomeView
import app.welcome.model.WelcomeUIModel
import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.presenters.BasePresenter
import com.obletix.ciapp.ui.helpers.ProgressState
import com.obletix.ciapp.ui.helpers.progressState
import com.obletix.ciapp.ui.helpers.spannable.AttributedString
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import kotlin.LazyThreadSafetyMode
import org.koin.core.context.KoinContextHandler

class WelcomePresenter : BasePresenter(), WelcomeComponent, WelcomeView, WelcomePresenter2 {

    override val navigator: AppNavigator = AppNavigator.Default

    private val started: PublishSubject<Unit> = PublishSubject.create()

    // Resolved from the global Koin context on first use.
    private val service: TaskStateSource by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<TaskStateSource>()
    }

    /**
     * The mapper ignores its input, so every attach emission rebuilds the same model. LATEST keeps
     * only the newest model when the consumer falls behind.
     */
    override val details: Flowable<WelcomeUIModel> =
        onAttachedProperty
            .map(WelcomeDetailsMapper)
            .toFlowable(BackpressureStrategy.LATEST)

    override val finished: Flowable<Unit>

    override val progress: Flowable<ProgressState>

    /**
     * flatMap keeps earlier requests alive, so two quick dismiss calls run two requests, and both
     * results reach finished and progress.
     */
    init {
        // Runs the migration after each tap; both outputs share one subscription.
        val performMigration = started
            .observeOn(Schedulers.io())
            .flatMap { service.getTaskState().subscribeOn(Schedulers.io()) }
            .share()
        // Only successful resources reach the view, each as one Unit.
        finished = performMigration.toUnitFlowable()
        progress = performMigration.progressState()
    }

    /**
     * view and output both return this same object, so the controller's dismiss call and its
     * subscriptions all reach one instance.
     */
    override val view: WelcomeView = this

    override val output: WelcomePresenter2 = this

    override fun dismiss() {
        // Each call starts one new task-state request, but only while finished or progress has a
        // subscriber.
        started.onNext(Unit)
    }

    object WelcomeDetailsMapper : Function<Unit, WelcomeUIModel> {
        override fun apply(command: Unit): WelcomeUIModel {
            val string = AttributedString()
            // The bold part comes first and the plain span text follows, in append order.
            string.append(StringSource.Res(R.string.welcomeScreen_title_text), StyleSpan(Typeface.BOLD))
            string.append(StringSource.Res(R.string.welcomeScreen_title_span_text))
            return WelcomeUIModel(
                titleText = StringSource.AttributedString(string),
                subtitleText = StringSource.Res(R.string.welcomeScreen_getStarted_text)
            )
        }
    }
}

/**
 * One Unit for each task that succeeds; loading and error states emit nothing.
 */
private fun Observable<Resource>.toUnitFlowable(): Flowable<Unit> =
    flatMap(SuccessToUnitMapper).map { Unit }.toFlowable(BackpressureStrategy.LATEST)
