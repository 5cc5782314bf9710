/*
 * Signs a user up on the M2 test host before each test, then checks how the retailer API fails
 * when asked to unlink a card the user never linked.
 */
package com.obletix.ciapp.retailers

import app.account.repository.AccountRepository2
import app.retailers.remote.RetailerApi
import com.obletix.ciapp.common.AppException
import com.obletix.ciapp.common.network.M2ServerErrorCode
import com.obletix.ciapp.common.network.M2TestHost
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.RobolectricTestRunner

/** The card rule the Redeem tab rests on (linking and unlinking run from the start in the redeem tests). */
@RunWith(RobolectricTestRunner::class)
class RetailersDataJobsTest {
    @get:Rule
    val host = M2TestHost()
    /**
     * A getter, so each use looks RetailerApi up again in the Koin context that is current for the
     * running test.
     */
    private val retailers get() = KoinContextHandler.get().get<RetailerApi>()

    @Before
    fun signIn() {
        KoinContextHandler.get().get<AccountRepository2>().signUp("hal@example.com", "secret12", "10001").blockingLast()
    }

    @Test
    fun unlinkingACardThatIsNotLinkedFailsWithTheServersCode() {
        // Mapping to Any and returning the error as the value makes blockingGet hand back the
        // failure instead of throwing it, so the next line can read its code.
        val error = retailers.unlinkRetailer("retailer-2").map<Any> { it }.onErrorReturn { it }.blockingGet()
        assertEquals(M2ServerErrorCode.ListItemNotFound, (error as AppException.M2ServerError).errorCode)
    }
}
