/*
 * Exercises OfferRemoteSource from the application's Koin graph against the M2 server the rule
 * starts for each test. A signed-up user activates an offer once, and a second try fails with
 * AlreadyActivated. The offer modules then list exactly that offer with an activation date.
 * Without a signed-in user, activation errors.
 */
package com.obletix.ciapp.rebates

import app.account.repository.AccountRepository2
import app.offers.remote.OfferRemoteSource
import com.obletix.ciapp.common.AppException
import com.obletix.ciapp.common.network.M2TestHost
import com.obletix.ciapp.rebates.model.OfferActivationModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.RobolectricTestRunner

/** The offer activation rules the Offers tab rests on (its jobs run from the start in OffersScreensJobsTest). */
@RunWith(RobolectricTestRunner::class)
class OffersDataJobsTest {
    @get:Rule
    val host = M2TestHost()
    /**
     * A getter, so each use looks the source up in whichever Koin context is current.
     */
    private val offers get() = KoinContextHandler.get().get<OfferRemoteSource>()

    @Test
    fun anOfferIsActivatedOnceAndShownActivated() {
        KoinContextHandler.get().get<AccountRepository2>().signUp("gil@example.com", "secret12", "10001").blockingLast()

        assertTrue(offers.activateOffer("offer-2").blockingGet() is OfferActivationModel.Success)
        val again = offers.activateOffer("offer-2").blockingGet() as OfferActivationModel.Failure
        assertEquals(OfferActivationModel.ErrorCode.AlreadyActivated, again.errorCode)
        val activated = offers.getOfferModules(null).blockingGet().flatMap { it.offers }.filter { it.activationDate != null }
        assertEquals(listOf("offer-2"), activated.map { it.id })
    }

    @Test
    fun activationNeedsASignedInUser() {
        // map<Any> and onErrorReturn turn the Single's error into its value, so the exception
        // itself can be compared.
        val error = offers.activateOffer("offer-1").map<Any> { it }.onErrorReturn { it }.blockingGet()
        assertEquals(AppException.UserNotLoggedIn, error)
    }
}
