package com.obletix.ciapp.common.views.debug

import app.account.repository.AccountRepository2
import com.obletix.ciapp.common.applySchedulers
import com.obletix.ciapp.common.logger.QLog
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import org.koin.core.context.KoinContextHandler

/**
 * Base of the per-module Platform API debug menus: each button runs one API call through
 * [perform], signed in as a test user (the "Logged In" cases) or signed out, and shows its outcome.
 */
abstract class BasePlatformAPIModuleDebugController : BaseModuleDebugController() {

    class TestUser(val email: String, val password: String)

    /** The account the "Logged In" cases sign in with. */
    object TestUsers {
        val defaultUser = TestUser("debug-user@mail.example", "YOUR_TEST_PASSWORD")
    }

    /** Offer ids the rebates cases send as they are. */
    object TestOffers {
        const val expiredOfferId = "expired-offer"
    }

    /**
     * Signs in as [user] (signs out when null), then runs [call] and shows "[name]: ..." with its
     * result or error.
     */
    fun perform(name: String, user: TestUser? = null, call: () -> Single<out Any>) {
        val accounts = KoinContextHandler.get().get<AccountRepository2>()
        val session: Completable = if (user != null) {
            accounts.login(user.email, user.password).ignoreElements()
        } else {
            accounts.logout()
        }
        session.andThen(Single.defer<Any> { call() })
            .applySchedulers()
            .subscribe({ result -> show("$name: $result") }, { error -> show("$name failed: $error") })
    }

    private fun show(text: String) {
        QLog.logDebug("PLATFORM-API") { text }
        activity?.let { android.widget.Toast.makeText(it, text, android.widget.Toast.LENGTH_LONG).show() }
    }
}
