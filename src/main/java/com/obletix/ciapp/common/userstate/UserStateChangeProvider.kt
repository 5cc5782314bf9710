package com.obletix.ciapp.common.userstate

import app.navigation.Redirect
import app.navigation.Route
import app.rebates.data.RebatesService
import io.reactivex.rxjava3.core.Completable
import org.koin.core.context.KoinContextHandler

/**
 * Passes a sign-in (Start) or sign-out (Finish) on to the parts that keep user data: offers and
 * retailers.
 */
class UserStateChangeProvider : Redirect {

    override fun map(route: Route): Completable = Completable.defer {
        val koin = KoinContextHandler.get()
        Completable.mergeDelayError(
            listOf(
                koin.get<RebatesService>().map(route),
                koin.get<app.redeem.domain.RetailerApi>().map(route)
            )
        )
    }
}
