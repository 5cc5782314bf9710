package com.obletix.ciapp.retailers

import app.account.repository.AccountRepository2
import app.retailers.remote.RetailerApi
import com.obletix.ciapp.common.AppException
import com.obletix.ciapp.common.network.M2ServerErrorCode
import com.obletix.ciapp.common.network.M2TestHost
import com.obletix.ciapp.retailers.model.RetailerModel
import m2.M2Server
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RetailersDataJobsTest {
    private lateinit var m2: M2Server
    private val retailers get() = KoinContextHandler.get().get<RetailerApi>()

    @Before
    fun setUp() {
        m2 = M2TestHost.start()
        KoinContextHandler.get().get<AccountRepository2>().signUp("hal@example.com", "secret12", "10001").blockingLast()
    }

    @After
    fun tearDown() = M2TestHost.stop(m2)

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
