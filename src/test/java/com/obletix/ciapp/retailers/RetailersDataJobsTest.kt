package com.obletix.ciapp.retailers

import app.account.repository.AccountRepository2
import app.retailers.remote.RetailerApi
import com.obletix.ciapp.common.AppException
import com.obletix.ciapp.common.network.M2ServerErrorCode
import com.obletix.ciapp.common.network.M2TestHost
import com.obletix.ciapp.retailers.model.RetailerModel
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RetailersDataJobsTest {
    @get:Rule
    val host = M2TestHost()
    private val retailers get() = KoinContextHandler.get().get<RetailerApi>()

    @Before
    fun signIn() {
        KoinContextHandler.get().get<AccountRepository2>().signUp("hal@example.com", "secret12", "10001").blockingLast()
    }

    private fun linkStates() = retailers.getRetailers(null).blockingGet().associate { it.id to it.userLinkState }

    @Test
    fun aCardIsLinkedThenUnlinked() {
        assertEquals(RetailerModel.UserLinkState.Unlinked, linkStates()["retailer-1"])

        val linked = retailers.linkRetailer("retailer-1", "4000123").blockingGet()
        assertEquals(RetailerModel.UserLinkState.LoyaltyCard("4000123", RetailerModel.IdentifierType.LOYALTY_NUMBER), linked)
        assertEquals(linked, linkStates()["retailer-1"])

        retailers.unlinkRetailer("retailer-1").blockingGet()
        assertEquals(RetailerModel.UserLinkState.Unlinked, linkStates()["retailer-1"])
    }

    @Test
    fun unlinkingACardThatIsNotLinkedFailsWithTheServersCode() {
        val error = retailers.unlinkRetailer("retailer-2").map<Any> { it }.onErrorReturn { it }.blockingGet()
        assertEquals(M2ServerErrorCode.ListItemNotFound, (error as AppException.M2ServerError).errorCode)
    }
}
