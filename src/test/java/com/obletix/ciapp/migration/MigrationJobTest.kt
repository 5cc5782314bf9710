package com.obletix.ciapp.migration

import app.account.repository.AccountRepository2
import app.account.session.SecureStorageManager
import app.migration.TaskStateSource
import app.result.Resource
import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.common.network.M2TestHost
import com.obletix.mobile.manager.storage.LMDocStorageManager
import m2.M2Server
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MigrationJobTest {
    @get:Rule
    val host = M2TestHost()

    @Test
    fun aLegacySessionIsMovedIntoTheAppThenTheProfileIsRefreshed() {
        val app = RuntimeEnvironment.getApplication()
        val user = M2Server.User("u-7", "lee@example.com", "secret12", "10001").apply { paypalEmail = "lee@pay.example.com" }
        host.server.users[user.email] = user
        // what the legacy app leaves behind: its installation file, session token and encrypted account
        File(app.filesDir, "INSTALLATION").writeText("install-7")
        app.getSharedPreferences("appsettings", 0).edit().putString("LMRetailerIQAffiliateOfferManager.setting.SessionToken",
            """{"AccessToken":"${user.token}","TokenType":"AccessToken"}""").commit()
        SecureStorageManager(app, LMDocStorageManager(app)).setString("""{"UserEmail":"lee@example.com","UserId":"u-7",
            "PhoneNumberVerified":false,"JWTToken":"jwt-7","AccountType":"COUPONS"}""", "LMAccountManagerSecureStorageKeyAccountInfo")

        val states = KoinContextHandler.get().get<TaskStateSource>().getTaskState().toList().blockingGet()

        assertEquals(listOf(Resource.Loading, Resource.Success), states)
        assertEquals("install-7", File(app.filesDir, "application.client").readText())
        assertFalse(File(app.filesDir, "INSTALLATION").exists())
        val account = KoinContextHandler.get().get<AccountRepository2>().getUserAccountStream().blockingFirst().value
        assertEquals("u-7" to user.token, account?.id to account?.authenticationToken?.value)
        assertEquals(UserAccountModel.PaymentMethod.PayPalAccount("lee@pay.example.com"), account?.paymentMethod)
    }
}
