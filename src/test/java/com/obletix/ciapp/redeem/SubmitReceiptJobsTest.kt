package com.obletix.ciapp.redeem

import android.content.Context
import app.account.repository.AccountRepository2
import app.rebates.data.RebatesService
import app.resource.state.ResourceState
import app.velnemex.submit.OfferSubmitter
import com.obletix.ciapp.common.network.M2TestHost
import com.obletix.ciapp.rebates.dependency.rebatesInjectionModule
import com.obletix.ciapp.redeem.dependency.redeemInjectionModule
import com.obletix.ciapp.retailers.dependency.retailersInjectionModule
import com.velnemex.sdk.core.model.sharedentities.ShmIdentifier
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

/**
 * N14, submitting a receipt: the offers the host hands the receipt SDK for the chosen retailer are
 * the user's activated offers, through the offer manager the redeem module gives the SDK.
 */
@RunWith(RobolectricTestRunner::class)
class SubmitReceiptJobsTest {
    @get:Rule
    val host = M2TestHost(redeemInjectionModule, retailersInjectionModule, rebatesInjectionModule, redeemTestHostModule(), module {
        single<Context> { RuntimeEnvironment.getApplication() }
    })
    private val koin get() = KoinContextHandler.get()

    @Test
    fun theReceiptSdkIsOfferedTheActivatedOffersForTheRetailer() {
        koin.get<AccountRepository2>().signUp("lee@example.com", "secret12", "10001").blockingLast()
        val rebates = koin.get<RebatesService>()
        rebates.activateOffer("offer-2").blockingLast()
        rebates.getCategories().filter { it is ResourceState.Success }.timeout(10, TimeUnit.SECONDS).blockingFirst()

        val offers = koin.get<OfferSubmitter>().run {
            submitOffer("retailer-1")
            getAllOffersWithoutBarcode(false).blockingGet()
        }

        assertEquals(listOf(ShmIdentifier.Id(102)), offers.map { it.mIdentifier })
        assertEquals("Sunny Juice", offers.single().mTitle)
    }
}
