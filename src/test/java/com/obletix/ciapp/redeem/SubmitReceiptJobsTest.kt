package com.obletix.ciapp.redeem

import android.app.Activity
import app.account.repository.AccountRepository2
import app.rebates.data.RebatesService
import app.velnemex.submit.OfferSubmitter
import com.obletix.ciapp.R
import com.obletix.ciapp.common.network.M2TestHost
import com.obletix.ciapp.redeem.view.SubmitReceiptNotSignedInController
import com.velnemex.sdk.core.model.sharedentities.ShmIdentifier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * N14, submitting a receipt from the Redeem tab: the flow hands the receipt SDK the user's
 * activated offers for the chosen retailer and starts its capture; a signed-out user is asked to
 * sign in first.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class SubmitReceiptJobsTest {
    @get:Rule
    val host = M2TestHost()

    @Test
    fun theReceiptSdkStartsWithTheActivatedOffersForTheRetailer() {
        val koin = KoinContextHandler.get()
        koin.get<AccountRepository2>().signUp("lee@example.com", "secret12", "10001").blockingLast()
        koin.get<RebatesService>().activateOffer("offer-2").blockingLast()
        val app = startOnTab(R.id.navigation_redeem)

        app.awaitViewBeside("Corner Pharmacy", R.id.submitReceiptButton).performClick()

        // the SDK's screen is started for a result through RxActivityResult's holder activity
        val holder = app.await("the receipt SDK's screen") { shadowOf(app).nextStartedActivity }
        @Suppress("UNCHECKED_CAST")
        val holderClass = Class.forName(holder.component!!.className) as Class<Activity>
        val started = shadowOf(Robolectric.buildActivity(holderClass, holder).create().get()).nextStartedActivity
        assertTrue(started.component!!.className, started.component!!.className.startsWith("com.velnemex.sdk."))
        val offers = koin.get<OfferSubmitter>().getAllOffersWithoutBarcode(false).blockingGet()
        assertEquals(listOf(ShmIdentifier.Id(102)), offers.map { it.mIdentifier })
        assertEquals("Sunny Juice", offers.single().mTitle)
    }

    @Test
    fun aSignedOutUserIsAskedToSignInFirst() {
        val app = startOnTab(R.id.navigation_redeem)
        app.awaitViewBeside("Corner Pharmacy", R.id.submitReceiptButton).performClick()

        app.await("sign-in sheet") { findIn(app.screen) { it is SubmitReceiptNotSignedInController } }
    }
}
