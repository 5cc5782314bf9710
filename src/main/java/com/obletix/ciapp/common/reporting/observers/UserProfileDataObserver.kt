/*
 * Listens for app events and, on PushEvent.Refresh only, reloads the user account in the
 * background. Every other event, including all other PushEvent kinds, is ignored. The repository
 * is looked up from Koin only when the first refresh arrives.
 */
package com.obletix.ciapp.common.reporting.observers

import app.dashboard.events.Event
import app.dashboard.events.EventListener
import app.dashboard.events.FlowEvent
import app.dashboard.events.PushEvent
import app.dashboard.events.RetailerLinkEvent
import app.account.repository.AccountRepository2

import com.obletix.ciapp.common.reporting.ErrorEvent

import org.koin.core.context.KoinContextHandler

import io.reactivex.rxjava3.schedulers.Schedulers

class UserProfileDataObserver : EventListener {

    private val dataSource: AccountRepository2 by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<AccountRepository2>()
    }

    override fun onEvent(event: Event) {
        // ErrorEvent, RetailerLinkEvent and FlowEvent are listed explicitly as branches that do
        // nothing.
        when (event) {
            is PushEvent -> {
                when (event) {
                    is PushEvent.Refresh -> {
                        // refresh in the background, ignoring the emitted items
                        dataSource
                            .refreshAccount()
                            .subscribeOn(Schedulers.io())
                            .ignoreElements()
                            .subscribe({}, {})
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
