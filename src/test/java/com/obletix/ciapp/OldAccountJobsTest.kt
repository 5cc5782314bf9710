/*
 * Robolectric tests that drive NCActivity's settings screens through the OldAppHost helpers
 * against the accounts server's replacement. Before each test, the Process rule starts a fresh
 * process and fresh servers, and it stops the servers afterwards. Each test seeds an existing
 * account, types into the screens and polls with until until the server's asynchronous answers
 * show up as dialogs or fragment changes. The first test covers register, log out, a refused
 * log-in, password reset, log-in and a restart. The second test sends a reset mail while the
 * activity is stopped.
 */
package com.obletix.ciapp

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.obletix.ciapp.start.until
import com.obletix.ciapp.ui.content.settings.account.NCAccountFragment
import com.obletix.ciapp.ui.content.settings.account.NCForgotPasswordFragment
import com.obletix.ciapp.ui.content.settings.account.NCLoginFragment
import com.obletix.ciapp.ui.content.settings.settings.NCSettingsFragment
import com.obletix.mobile.manager.LMManagerFactory
import com.obletix.ciapp.OldAppHost.logIn
import oldservers.AccountsServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog

/** The older app's account jobs from NCActivity's settings, against the account operations' replacement. */
@RunWith(RobolectricTestRunner::class)
class OldAccountJobsTest {
    private val host = OldAppHost
    /**
     * The rule's before() runs newProcess() and starts the servers, so every test gets its own
     * servers.
     */
    @get:Rule
    val process = OldAppHost.Process()
    /**
     * A getter reads process.servers at each use, after before() has set the lateinit field. An
     * initializer would read it at construction and throw.
     */
    private val servers get() = process.servers

    @Test
    fun registerLogOutLogInResetPasswordAndAccount() = with(host) {
        // Seeding this address makes the first registration attempt hit the address-in-use
        // refusal.
        servers.accounts.accounts["bob@example.com"] = AccountsServer.Account("bob@example.com", "bobs-secret", 7)
        val activity = openSettings()
        activity.tapRow(R.string.nc_settings_fragment_register)
        activity.view<EditText>(R.id.register_password).setText("ann-secret")
        activity.view<EditText>(R.id.register_password_confirm).setText("ann-secret")
        activity.view<EditText>(R.id.register_email).setText("bob@example.com")
        activity.click(R.id.register_button)
        assertEquals("a taken address is refused", app.getString(R.string.nc_register_oldschool_fragment_register_failed_email_used), refusal())
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        activity.view<EditText>(R.id.register_email).setText("ann@example.com")
        activity.click(R.id.register_button)
        // Registration answers asynchronously, so this polls until the settings screen is back on
        // top.
        until { activity.top() is NCSettingsFragment }

        activity.tapRow(R.string.nc_settings_fragment_account)
        assertEquals("ann@example.com", activity.view<TextView>(R.id.account_email).text.toString())
        activity.click(R.id.logout_button)
        until { activity.top() is NCSettingsFragment }

        activity.tapRow(R.string.nc_settings_fragment_login)
        activity.view<EditText>(R.id.login_email).setText("ann@example.com")
        activity.view<EditText>(R.id.login_password).setText("wrong-secret")
        activity.click(R.id.login_button)
        // refusal() waits for the dialog before reading its message.
        assertEquals("a wrong password is refused", app.getString(R.string.nc_login_oldschool_fragment_login_failed), refusal())
        // the refusal offers the password reset
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(activity.top() is NCForgotPasswordFragment)
        // The reset screen is prefilled with the address typed on the log-in screen.
        assertEquals("ann@example.com", activity.view<EditText>(R.id.forgot_email).text.toString())
        activity.assertReadable()
        activity.click(R.id.button)
        // Comparing to the whole list requires exactly one reset mail, to ann's address, with the
        // confirmation dialog showing.
        until { servers.accounts.resetMailsSent == listOf("ann@example.com") && ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.top() is NCLoginFragment)

        // The email field still holds ann's address, so only the password changes.
        activity.view<EditText>(R.id.login_password).setText("ann-secret")
        activity.click(R.id.login_button)
        until { activity.top() is NCSettingsFragment }
        activity.tapRow(R.string.nc_settings_fragment_account)
        assertTrue(activity.top() is NCAccountFragment)
        assertEquals("ann@example.com", activity.view<TextView>(R.id.account_email).text.toString())

        // the account is kept (secure storage) for the next start
        newProcess()
        // newProcess() clears the per-process singletons but not the app's stored data, so this
        // start must read the account back from storage.
        val next = start().get().apply { tap(R.string.nc_navigation_oldschool_fragment_tab_settings) }
        next.tapRow(R.string.nc_settings_fragment_account)
        assertEquals("ann@example.com", next.view<TextView>(R.id.account_email).text.toString())
    }

    @Test
    fun aResetMailSentWhileTheUserIsAwayIsNoticedOnce() = with(host) {
        // An existing account makes the wrong password give the log-in refusal, which offers the
        // reset.
        servers.accounts.accounts["bob@example.com"] = AccountsServer.Account("bob@example.com", "bobs-secret", 7)
        val started = start()
        val activity = started.get().pastFirstRun().apply { tap(R.string.nc_navigation_oldschool_fragment_tab_settings) }
        activity.tapRow(R.string.nc_settings_fragment_login)
        activity.logIn("bob@example.com", "wrong-secret")
        refusal()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        // the user leaves while the mail is sent and comes back twice
        activity.view<View>(R.id.button).performClick()
        started.pause().stop()
        // This waits until the mail is recorded and the account manager no longer reports sending,
        // so the answer lands while the activity is stopped.
        until { servers.accounts.resetMailsSent == listOf("bob@example.com") && !LMManagerFactory.getInstance().accountManager.isSendingResetPasswordEmail }
        idle()
        // Returning, leaving and returning again comes before the dialog is looked for.
        started.restart().resume().pause().stop().restart().resume()
        until { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.top() is NCLoginFragment)
    }

    /** The message of the error dialog the screen shows once the server has answered. */
    private fun refusal(): String {
        // getLatestAlertDialog() is null before any dialog exists, and == true treats that as not
        // yet shown.
        until { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        // The shadow exposes the dialog's message, which AlertDialog has no getter for.
        return org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).message.toString()
    }
}
