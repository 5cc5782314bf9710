/*
 * Reacts to app-wide events by driving Facebook SDK work, and only PushEvent subtypes do anything.
 * AppActivated turns on app event logging, FacebookLogin starts an account-stream subscription,
 * and TrackingStopped stops an access token tracker. The account repository is fetched from Koin
 * lazily, on the first FacebookLogin event.
 */
package com.obletix.ciapp.common.facebook

import android.app.Application
import app.dashboard.events.Event
import app.dashboard.events.EventListener
import app.dashboard.events.FlowEvent
import app.dashboard.events.PushEvent
import app.dashboard.events.RetailerLinkEvent
import app.facebook.FacebookLoginObserver
import app.account.repository.AccountRepository2
import com.obletix.ciapp.common.reporting.ErrorEvent
import com.facebook.appevents.AppEventsLogger
import com.facebook.AccessTokenTracker
import io.reactivex.rxjava3.schedulers.Schedulers
import org.koin.core.context.KoinContextHandler

class FacebookDataObserver(val application: Application) : EventListener {
    /**
     * NONE mode adds no locking, so the first read of value must not race with another thread.
     */
    val lazyRepository = lazy(LazyThreadSafetyMode.NONE) { KoinContextHandler.get().get<AccountRepository2>() }
    /**
     * Nothing in this class assigns a tracker; onEvent only stops it and clears it.
     */
    var facebookTracker: AccessTokenTracker? = null
    override fun onEvent(event: Event) {
        when (event) {
            is RetailerLinkEvent -> {
            }
            is ErrorEvent -> {
            }
            is FlowEvent -> {
            }
            is PushEvent -> {
                when (event) {
                    is PushEvent.Ignored -> { /* NO-OP */
                    }
                    is PushEvent.AppActivated -> {
                        AppEventsLogger.newLogger(application)
                        AppEventsLogger.activateApp(application)
                    }
                    is PushEvent.FacebookLogin -> {
                        // Each FacebookLogin event opens a new subscription on the io scheduler
                        // and hands this observer to FacebookLoginObserver.
                        lazyRepository.value.getUserAccountStream()
                                .subscribeOn(Schedulers.io())
                                .subscribe(FacebookLoginObserver(this))
                    }
                    is PushEvent.TrackingStopped -> {
                        // The ?. call turns a repeated TrackingStopped into a no-op once the field
                        // is null.
                        facebookTracker?.stopTracking()
                        facebookTracker = null
                    }
                    else -> {}
                }
            }
        }
    }
}
