package com.obletix.ciapp.common.presenters

import app.dashboard.events.ActivateOfferEvents
import app.dashboard.events.Event
import app.base.shared.core.events.NavigationEvent
import app.base.shared.core.events.NavigationState
import app.dashboard.events.RetailerLinkEvent
import app.base.shared.core.presenter.BasePresenterContract
import app.base.shared.core.presenter.BaseViewContract
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import org.koin.core.context.KoinContextHandler
import kotlin.LazyThreadSafetyMode

abstract class BasePresenter : BaseViewContract, BasePresenterContract {
    private val eventBus: ActivateOfferEvents by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<ActivateOfferEvents>()
    }
    private val trigger = PublishSubject.create<Unit>()
    private var state: NavigationState? = null

    init {
        // Every refresh re-reads the current state and reports it
        trigger.observeOn(Schedulers.io())
            .subscribe { setState(currentState()) }
    }

    fun setState(source: NavigationState) {
        this.state = source
        if (source != NavigationState.Unknown) {
            eventBus.post(RetailerLinkEvent.Navigate(source))
        }
    }

    override fun refresh() = trigger.onNext(Unit)

    fun postEvent(event: Event) {
        state?.let { if (event is NavigationEvent) event.navigate(it) }
        eventBus.post(event)
    }
}
