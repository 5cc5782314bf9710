package com.obletix.ciapp.account

import app.account.repository.AccountRepository2
import app.resource.state.ResourceState
import app.result.Resource
import com.obletix.ciapp.account.model.PayoutTransactionModel
import com.obletix.ciapp.account.model.PhoneVerificationMode
import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.common.AppException
import com.obletix.ciapp.common.network.M2ServerErrorCode
import com.obletix.ciapp.common.network.M2TestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountDataJobsTest {
    @get:Rule
    val host = M2TestHost()
    private val m2 get() = host.server
    private val account get() = KoinContextHandler.get().get<AccountRepository2>()


    private fun storedAccount(): UserAccountModel? = account.getUserAccountStream().blockingFirst().value

    private fun signUp(email: String) =
        assertEquals(Resource.Success, account.signUp(email, "secret12", "10001").blockingLast())

    @Test
    fun registerStoresTheSignedInAccountAndProfileRefreshReadsIt() {
        signUp("ann@example.com")
        assertEquals("ann@example.com", storedAccount()?.email)

        m2.users.getValue("ann@example.com").paypalEmail = "ann@pay.example.com"
        assertEquals(Resource.Success, account.refreshAccount().blockingLast())
        assertEquals(UserAccountModel.PaymentMethod.PayPalAccount("ann@pay.example.com"), storedAccount()?.paymentMethod)
    }

    @Test
    fun loginWithAWrongPasswordFailsWithTheServersCodeAndTheRightOneSignsIn() {
        signUp("bob@example.com")
        account.logout().blockingAwait()
        assertEquals(null, storedAccount())

        val failed = account.login("bob@example.com", "wrong-one").blockingLast() as Resource.Error
        assertEquals(M2ServerErrorCode.IncorrectUsernameOrPassword, (failed.throwable as AppException.M2ServerError).errorCode)
        assertEquals(Resource.Success, account.login("bob@example.com", "secret12").blockingLast())
        assertEquals(m2.users.getValue("bob@example.com").userId, storedAccount()?.id)
    }

    @Test
    fun payoutAndShoppingHistoryComeFromTheServer() {
        signUp("cid@example.com")
        val user = m2.users.getValue("cid@example.com")
        user.payouts += mapOf("payoutId" to "p1", "amount" to 2.5, "currency" to "USD", "paymentMode" to "paypal",
            "status" to "SUCCESS", "tripDate" to 1_600_000_000_000L)
        user.transactions += mapOf("transactionId" to "t1", "partnerId" to "retailer-1", "bannerOMSPid" to 7,
            "totalRewardValue" to 1.0, "currency" to "USD", "transactionType" to "SalesTransaction",
            "tripDate" to 1_600_000_000_000L, "retailerName" to "Greenway", "mobileLogoImage" to "", "displayName" to "Greenway Market",
            "rewards" to listOf(mapOf("rewardStatus" to "Processing", "rebateOfferType" to "Coupon",
                "offerDetails" to mapOf("rebateOfferId" to "offer-1", "offerDescription" to "Oats", "offerSummary" to "1.00",
                    "offerBrand" to "Crunchy Oats", "rewardValue" to "1.00"))))

        val payouts = account.getPayoutTransactionsStream().blockingLast() as ResourceState.Success
        assertEquals(listOf("p1" to PayoutTransactionModel.Status.SUCCESS), payouts.value.map { it.id to it.status })
        val shopping = account.getShoppingTransactionsStream().blockingLast() as ResourceState.Success
        assertEquals(listOf("Greenway Market"), shopping.value.map { it.retailerDisplayName })
    }

    @Test
    fun phoneIsVerifiedWithTheCodeTheServerSent() {
        signUp("dee@example.com")
        assertEquals(Resource.Success, account.requestPhoneVerification("5550100", PhoneVerificationMode.values()[0]).blockingLast())
        val wrong = account.updatePhoneNumber("5550100", "000000").blockingLast() as Resource.Error
        assertEquals(M2ServerErrorCode.AuthenticationCodePhoneMismatch, (wrong.throwable as AppException.M2ServerError).errorCode)

        assertEquals(Resource.Success, account.updatePhoneNumber("5550100", m2.sentCodes.getValue("5550100")).blockingLast())
        assertEquals(UserAccountModel.Phone("5550100", true), storedAccount()?.phone)
    }

    @Test
    fun payPalIsLinkedAndUnlinked() {
        signUp("eve@example.com")
        assertEquals(Resource.Success, account.updateProfile("Eve", "Doe", "eve@pay.example.com").blockingLast())
        assertEquals("eve@pay.example.com", m2.users.getValue("eve@example.com").paypalEmail)
        assertEquals(UserAccountModel.PaymentMethod.PayPalAccount("eve@pay.example.com"), storedAccount()?.paymentMethod)

        assertEquals(Resource.Success, account.resendVerificationCode().blockingLast())
        assertEquals(null, m2.users.getValue("eve@example.com").paypalEmail)
        assertEquals(null, storedAccount()?.paymentMethod)
    }

    @Test
    fun passwordResetIsSentForAKnownAddressOnly() {
        signUp("fay@example.com")
        assertEquals(Resource.Success, account.requestPasswordReset("fay@example.com").blockingLast())
        assertEquals(listOf("fay@example.com"), m2.resetMails)
        val unknown = account.requestPasswordReset("nobody@example.com").blockingLast()
        assertTrue(unknown is Resource.Error)
    }
}
