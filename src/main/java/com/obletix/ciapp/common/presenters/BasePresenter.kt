/*
 * Holds the navigation state behind refresh() and shares it with events posted to a bus that is
 * looked up in Koin. Each refresh() emits on a subject, and an io-thread subscriber records the
 * state and posts a Navigate event for it unless it is NoScreen. After that, postEvent stamps the
 * recorded state onto events that can take one.
 */
package com.obletix.ciapp.common.presenters

import app.dashboard.events.ActivateOfferEvents
import app.dashboard.events.AppNavigator
import app.dashboard.events.Event
import app.dashboard.events.RetailerLinkEvent
import app.dashboard.events.StateSetter
import app.ui.contracts.BasePresenterContract
import app.ui.contracts.BaseViewContract
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import org.koin.core.context.KoinContextHandler
import kotlin.LazyThreadSafetyMode

abstract class BasePresenter : BaseViewContract, BasePresenterContract {
    /**
     * Looked up in the global Koin context on first access, with no lazy locking.
     */
    private val eventBus: ActivateOfferEvents by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<ActivateOfferEvents>()
    }
    private val trigger = PublishSubject.create<Unit>()
    /** Emits on every refresh(), which the controller calls each time it attaches. */
    protected val onAttachedProperty: Observable<Unit> = trigger.hide()
    private var state: AppNavigator? = null

    init {
        // Every refresh re-reads the current state and reports it
        trigger.observeOn(Schedulers.io())
            .subscribe { setState(navigator) }
    }

    fun setState(source: AppNavigator) {
        this.state = source
        if (source != AppNavigator.NoScreen) {
            eventBus.post(RetailerLinkEvent.Navigate(source))
        }
    }

    override fun refresh() = trigger.onNext(Unit)

    fun postEvent(event: Event) {
        // Until setState has run, state is null and every event is posted unstamped.
        state?.let { if (event is StateSetter) event.setState(it) }
        eventBus.post(event)
    }
}
