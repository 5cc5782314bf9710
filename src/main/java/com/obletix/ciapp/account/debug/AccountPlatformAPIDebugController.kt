/*
 * Builds a debug screen of buttons, each sending one account request with fixed inputs chosen to
 * hit a success or a specific failure, such as bad credentials, malformed emails, a short zip code
 * or a missing login. The controller only overrides onAttach, which sets the toolbar title and
 * then assigns button and separator cells to the inherited items property. Each button passes
 * perform an operation name, an optional test user and a lambda yielding a Single. One case
 * returns Single.error directly and sends nothing. Every other request goes through a single
 * AccountApi, resolved from Koin on first use and then reused.
 */
package com.obletix.ciapp.account.debug

import android.view.View
import app.debug.cells.DebugCell
import account.network.api.AccountApi
import app.ui.components.ToolbarUIModel
import com.obletix.ciapp.account.model.PhoneVerificationMode
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.views.debug.BasePlatformAPIModuleDebugController
import kotlin.LazyThreadSafetyMode
import org.koin.core.context.KoinContextHandler
import io.reactivex.rxjava3.core.Single

/***********************************************************************************
 * Account - Debug - Platform API
 **********************************************************************************/

class AccountPlatformAPIDebugController : BasePlatformAPIModuleDebugController() {

    // MARK: Properties

    private val platformApi by lazy(LazyThreadSafetyMode.NONE) { KoinContextHandler.get().get<AccountApi>() }

    private val shoppingHistoryUser by lazy { Unit }

    // MARK: View Controller

    override fun onAttach(view: View) {
        // The toolbar and items used below are inherited, and the superclass's onAttach runs
        // before either is touched here. Whatever the base class prepares on attach is therefore
        // in place first. Moving this call after the bindings would let the base class act after
        // them, and possibly undo them.
        super.onAttach(view)

        // The title is bound again on every attach, just like the list. StringSource.String wraps
        // this literal text directly. A reattached screen shows the same title and cells each
        // time. The platformApi delegate uses LazyThreadSafetyMode.NONE, which does no locking.
        // Its one-instance guarantee therefore holds only while the first tap, which triggers the
        // Koin lookup, happens on one thread.
        toolbar.bind(ToolbarUIModel(StringSource.String("Debug Account APIs")))

        // The list is rebuilt on every attach, and no request is sent until a button is tapped,
        // because each call sits inside the lambda given to perform. That also means the Koin
        // lookup behind platformApi happens on the first tap, not here. Cells that pass
        // TestUsers.defaultUser to perform are the "Logged In" cases, and the same call without a user
        // is the "Logged Out" case. Keep that pairing when adding cells, or the label will not
        // match how the request is made. The first argument of perform is the operation name
        // shared by every case of one API. The trailing null is the third ButtonCell argument,
        // which none of these cells set. SeparatorCell entries split the cases into one group per
        // API.
        items = (listOf(

            // Login

            DebugCell.ButtonCell("Login (Email) - Valid Credentials", { perform("LoginEmail") { platformApi.loginWithEmail(TestUsers.defaultUser.email, "YOUR_TEST_PASSWORD") } }, null),
            DebugCell.ButtonCell("Login (Facebook) - Valid Token - Not Implemented", { perform("LoginFacebook") { Single.error(NotImplementedError("Need valid Facebook token for testing")) } }, null),
            DebugCell.ButtonCell("Login (Email) - Invalid Email", { perform("LoginEmail") { platformApi.loginWithEmail("login-test-pdn1", "invalid") } }, null),
            DebugCell.ButtonCell("Login (Email) - Unregistered Email", { perform("LoginEmail") { platformApi.loginWithEmail("valid_unregistered_email@z.com", "wrong") } }, null),
            DebugCell.ButtonCell("Login (Email) - Incorrect Password", { perform("LoginEmail") { platformApi.loginWithEmail(TestUsers.defaultUser.email, "wrong") } }, null),
            DebugCell.ButtonCell("Login (Facebook) - Invalid Token", { perform("LoginFacebook") { platformApi.loginWithFacebook("wrong") } }, null),

            DebugCell.SeparatorCell,

            // Register

            DebugCell.ButtonCell("Register (Email) - Duplicate Email", { perform("RegisterEmail") { platformApi.registerWithEmail(TestUsers.defaultUser.email, "YOUR_TEST_PASSWORD", "94043") } }, null),
            DebugCell.ButtonCell("Register (Email) - Invalid Email", { perform("RegisterEmail") { platformApi.registerWithEmail("register-test-pdn1", "YOUR_TEST_PASSWORD", "94043") } }, null),
            DebugCell.ButtonCell("Register (Email) - Invalid Password", { perform("RegisterEmail") { platformApi.registerWithEmail("register-test-pdn1@z.com", "a", "94043") } }, null),
            DebugCell.ButtonCell("Register (Email) - Invalid ZipCode", { perform("RegisterEmail") { platformApi.registerWithEmail("register-test-pdn1@z.com", "YOUR_TEST_PASSWORD", "94") } }, null),
            DebugCell.ButtonCell("Register (Facebook) - Invalid Token", { perform("RegisterFacebook") { platformApi.registerWithFacebook("a", null) } }, null),

            DebugCell.SeparatorCell,

            // Reset Password

            DebugCell.ButtonCell("Reset Password - Existing Email", { perform("ResetPassword") { platformApi.resetPassword(TestUsers.defaultUser.email) } }, null),
            DebugCell.ButtonCell("Reset Password - Invalid Email", { perform("ResetPassword") { platformApi.resetPassword("TestUsers.default.email") } }, null),

            DebugCell.SeparatorCell,

            // Update User Info

            DebugCell.ButtonCell("Update User Info - Logged In", { perform("UpdateUserInfo", TestUsers.defaultUser) { platformApi.updateUserInfo() } }, null),
            DebugCell.ButtonCell("Update User Info - Logged Out", { perform("UpdateUserInfo") { platformApi.updateUserInfo() } }, null),

            DebugCell.SeparatorCell,

            // LinkPayPal

            DebugCell.ButtonCell("Link PayPal - Logged In", { perform("LinkPayPal", TestUsers.defaultUser) { platformApi.linkPayPal("Alex", "Sample", "asample@mail.example") } }, null),
            DebugCell.ButtonCell("Link PayPal - Logged Out", { perform("LinkPayPal") { platformApi.linkPayPal("Alex", "Sample", "asample@mail.example") } }, null),

            DebugCell.SeparatorCell,

            // UnlinkPayPal

            DebugCell.ButtonCell("Unlink PayPal - Logged In", { perform("UnlinkPayPal", TestUsers.defaultUser) { platformApi.unlinkPayPal() } }, null),
            DebugCell.ButtonCell("Unlink PayPal - Logged Out", { perform("UnlinkPayPal") { platformApi.unlinkPayPal() } }, null),

            DebugCell.SeparatorCell,

            // RequestPhoneVerificationCode

            DebugCell.ButtonCell("Request Verification Code - Logged In", { perform("RequestVerificationCode", TestUsers.defaultUser) { platformApi.requestVerificationCode("5555550123", PhoneVerificationMode.TEXT_MESSAGE) } }, null),
            DebugCell.ButtonCell("Request Verification Code - Invalid Phone", { perform("RequestVerificationCode", TestUsers.defaultUser) { platformApi.requestVerificationCode("invalid", PhoneVerificationMode.TEXT_MESSAGE) } }, null),
            DebugCell.ButtonCell("Request Verification Code - Logged Out", { perform("RequestVerificationCode") { platformApi.requestVerificationCode("5555550123", PhoneVerificationMode.TEXT_MESSAGE) } }, null),

            DebugCell.SeparatorCell,

            // VerifyAuthenticationCode

            DebugCell.ButtonCell("Verify Authentication Code - Logged In", { perform("VerifyAuthCode", TestUsers.defaultUser) { platformApi.verifyAuthorizationCode("5555550123", "") } }, null),
            DebugCell.ButtonCell("Verify Authentication Code - Logged Out", { perform("VerifyAuthCode") { platformApi.verifyAuthorizationCode("5555550123", "wrong") } }, null),
            DebugCell.ButtonCell("Verify Authentication Code - Expired Code", { perform("VerifyAuthCode", TestUsers.defaultUser) { platformApi.verifyAuthorizationCode("5555550123", "898372") } }, null),

            DebugCell.SeparatorCell,

            // GetUserCookie

            DebugCell.ButtonCell("Get User Cookie - Logged In", { perform("GetUserCookie", TestUsers.defaultUser) { platformApi.getUserCookie() } }, null),
            DebugCell.ButtonCell("Get User Cookie - Logged Out", { perform("GetUserCookie") { platformApi.getUserCookie() } }, null),

            DebugCell.SeparatorCell,

            // GetWalletDetails

            DebugCell.ButtonCell("Get Wallet Details - Logged In", { perform("GetWalletDetails", TestUsers.defaultUser) { platformApi.getWalletDetails() } }, null),
            DebugCell.ButtonCell("Get Wallet Details - Logged Out", { perform("GetWalletDetails") { platformApi.getWalletDetails() } }, null),

            DebugCell.SeparatorCell,

            // GetPayoutHistory

            DebugCell.ButtonCell("Get Payout History - Logged In", { perform("GetPayoutHistory", TestUsers.defaultUser) { platformApi.getPayoutHistory() } }, null),
            DebugCell.ButtonCell("Get Payout History - Logged Out", { perform("GetPayoutHistory") { platformApi.getPayoutHistory() } }, null),

            DebugCell.SeparatorCell,

            // GetShoppingHistory

            DebugCell.ButtonCell("Get Shopping History - Logged In", { perform("GetShoppingHistory", TestUsers.defaultUser) { platformApi.getShoppingHistory() } }, null),
            DebugCell.ButtonCell("Get Shopping History - Logged Out", { perform("GetShoppingHistory") { platformApi.getShoppingHistory() } }, null)
        ))
    }
}
