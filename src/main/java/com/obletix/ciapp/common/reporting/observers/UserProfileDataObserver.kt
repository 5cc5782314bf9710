package com.obletix.ciapp.common.reporting.observers

import app.dashboard.events.Event
import app.dashboard.events.EventListener
import app.dashboard.events.FlowEvent
import app.dashboard.events.PushEvent
import app.dashboard.events.RetailerLinkEvent
import app.account.repository.AccountRepository2

import com.obletix.ciapp.common.reporting.ErrorEvent

import org.koin.core.context.KoinContextHandler

import y.b.j0.e.e.d.f_2

class UserProfileDataObserver : EventListener {

    /**
     * Resolved on the first PushEvent.Refresh. Other events never touch the repository.
     */
    private val dataSource: AccountRepository2 by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<AccountRepository2>()
    }

    /**
     * Only PushEvent.Refresh has an effect. ErrorEvent, RetailerLinkEvent, FlowEvent and every
     * other PushEvent are deliberate no-ops.
     */
    override fun onEvent(event: Event) {
        when (event) {
            is PushEvent -> {
                when (event) {
                    is PushEvent.Refresh -> {
                        // refresh in the background, ignoring the emitted items
                        f_2(
                            dataSource
                                .refreshAccount()
                                .b(Schedulers.io())
                        ).d()
                    }

                    else -> Unit
                }
            }

            is ErrorEvent,
            is RetailerLinkEvent -> {}

            is FlowEvent -> {}
        }
    }
}
