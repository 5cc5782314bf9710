/*
 * Builds a debug menu of buttons, each of which opens one account screen against a stubbed account
 * service. Each button's action first passes a fresh AccountServiceImpl to mockAccountInteractor,
 * with only the streams that screen needs set, and then constructs the screen's controller and
 * pushes it on the router. The whole cell list is rebuilt on every onAttach, after the base attach
 * has run and the toolbar title is bound. Only the last button registers this controller as a
 * result listener, so it alone can send a result back through onResult and have the top controller
 * popped.
 */
package com.obletix.ciapp.account.debug

import android.accounts.NetworkErrorException
import android.view.View
import app.loading.ResourceLoader
import app.loading.TaskRunner
import app.fixtures.PayoutFixtures
import app.fixtures.ShoppingTransactionFixtures
import app.fixtures.UserAccountFixtures
import app.account.service.AccountServiceImpl
import app.ui.components.ToolbarUIModel
import app.resource.state.Optional
import app.ui.base.ResultListener
import app.debug.cells.DebugCell
import app.resource.state.ResourceState
import com.obletix.ciapp.account.model.PhoneVerificationMode
import com.obletix.ciapp.account.presenter.ProfilePresenterContract
import com.obletix.ciapp.account.view.AccountVerificationFlowController
import com.obletix.ciapp.account.view.ForgotPasswordController
import com.obletix.ciapp.account.view.LinkPayPalController
import com.obletix.ciapp.account.view.PayoutHistoryController
import com.obletix.ciapp.account.view.ProfileController
import com.obletix.ciapp.account.view.RequestCodeController
import com.obletix.ciapp.account.view.ShoppingHistoryController
import com.obletix.ciapp.account.view.UnlinkPayPalController
import com.obletix.ciapp.account.view.UserAuthenticatedController
import com.obletix.ciapp.account.view.VerifyCodeController
import com.obletix.ciapp.account.view.VerifyCodeModel
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.pushController
import com.obletix.ciapp.common.reporting.DataReporterPayPalContext
import com.obletix.ciapp.common.views.debug.BaseModuleDebugController
import io.reactivex.rxjava3.core.Observable

/**
 * Serves both as the menu screen and, through ResultListener, as the receiver of results from the
 * one screen it pushes with itself as listener.
 */
class AccountDebugController : BaseModuleDebugController(), ResultListener {

    /**
     * Only the "User authenticated step" button registers this controller as the listener. Every
     * other pushController call passes null. The result value is ignored; getting a
     * result only triggers router.popCurrentController().
     */
    override fun onResult(result: Any) {
        router.popCurrentController()
    }

    /**
     * Runs on every attach, so the toolbar title and the full cell list are rebound each time
     * rather than built once.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)

        // The title is passed as a literal string through StringSource.String, not as a resource
        // reference.
        toolbar.bind(ToolbarUIModel(StringSource.String("Debug Account Module")))

        // Cells appear in list order, and SeparatorCell entries only split the buttons into groups
        // by screen. Each ButtonCell takes a label, an action lambda and null as its third
        // argument. Each action that sets up a stub does it in two steps: install the stub, then
        // construct and push the screen. Because of that order, the controller is created only
        // after its service stub is in place.
        items = listOf(
                DebugCell.ButtonCell("Profile - Logged out", {
                    // Logged-out case: the account stream emits a single Optional wrapping null
                    // and then completes, since Observable.just emits exactly one item.
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    userAccountObs = Observable.just(Optional(null))))
                    // Screen.HOME selects the profile home. The Account group below pushes the
                    // same controller with Screen.ACCOUNT, using the same fixtures.
                    pushController(router, ProfileController(ProfilePresenterContract.Screen.HOME))
                }, null),
                DebugCell.ButtonCell("Profile - 2 remaining steps", {
                    // The four logged-in Profile buttons differ only in which UserAccountFixtures
                    // account the stream emits, and the label names the state paired with each
                    // fixture.
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    userAccountObs = Observable.just(Optional(UserAccountFixtures.accountWithoutPhoneVariant))))
                    pushController(router, ProfileController(ProfilePresenterContract.Screen.HOME))
                }, null),
                DebugCell.ButtonCell("Profile - No payment", {
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    userAccountObs = Observable.just(Optional(UserAccountFixtures.accountMinimal))))
                    pushController(router, ProfileController(ProfilePresenterContract.Screen.HOME))
                }, null),
                DebugCell.ButtonCell("Profile - Not verified", {
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    userAccountObs = Observable.just(Optional(UserAccountFixtures.accountWithoutPhone))))
                    pushController(router, ProfileController(ProfilePresenterContract.Screen.HOME))
                }, null),
                DebugCell.ButtonCell("Profile - No remaining steps", {
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    userAccountObs = Observable.just(Optional(UserAccountFixtures.primaryAccount))))
                    pushController(router, ProfileController(ProfilePresenterContract.Screen.HOME))
                }, null),

                DebugCell.SeparatorCell,

                DebugCell.ButtonCell("Payout History - Loading -> Present Empty", {
                    // Only payoutHistoryObs is named here, so every other stream of
                    // AccountServiceImpl keeps its default. The value is an empty list and the
                    // second argument is null.
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    payoutHistoryObs = ResourceLoader.loadResource(listOf(), null)))
                    pushController(router, PayoutHistoryController())
                }, null),
                DebugCell.ButtonCell("Payout History - Loading -> Present List", {
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    payoutHistoryObs = ResourceLoader.loadResource(PayoutFixtures.transactions, null)))
                    pushController(router, PayoutHistoryController())
                }, null),
                DebugCell.ButtonCell("Payout History - Loading -> Error", {
                    // failResource with null as its second argument pairs the failure with no
                    // earlier data. The Obsolete -> Error button below passes the transactions
                    // list instead.
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    payoutHistoryObs = ResourceLoader.failResource(NetworkErrorException("No network"), null)))
                    pushController(router, PayoutHistoryController())
                }, null),
                DebugCell.ButtonCell("Payout History - Obsolete -> Present List", {
                    // Loading and Obsolete buttons differ only in the second argument: null for
                    // Loading, a fixture for Obsolete. Here the second argument is
                    // singleTransaction and the final value is the full transactions list.
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    payoutHistoryObs =
                                            ResourceLoader.loadResource(PayoutFixtures.transactions, PayoutFixtures.singleTransaction)))
                    pushController(router, PayoutHistoryController())
                }, null),
                DebugCell.ButtonCell("Payout History - Obsolete -> Error", {
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    payoutHistoryObs =
                                            ResourceLoader.failResource(NetworkErrorException("No network"), PayoutFixtures.transactions)))
                    // The failure carries PayoutFixtures.transactions as its second argument, so
                    // the error arrives alongside a non-null list.
                    pushController(router, PayoutHistoryController())
                }, null),

                DebugCell.SeparatorCell,

                DebugCell.ButtonCell("Redemption History - Loading -> Present Empty", {
                    // Mirrors the payout group but sets shoppingHistoryObs and pushes
                    // ShoppingHistoryController. The same null-versus-fixture rule separates
                    // Loading from Obsolete.
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    shoppingHistoryObs = ResourceLoader.loadResource(listOf(), null)))
                    pushController(router, ShoppingHistoryController())
                }, null),
                DebugCell.ButtonCell("Redemption History - Loading -> Present List", {
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    shoppingHistoryObs = ResourceLoader.loadResource(ShoppingTransactionFixtures.partialTransactions, null)))
                    pushController(router, ShoppingHistoryController())
                }, null),
                DebugCell.ButtonCell("Redemption History - Loading -> Error", {
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    shoppingHistoryObs = ResourceLoader.failResource(NetworkErrorException("No network"), null)))
                    pushController(router, ShoppingHistoryController())
                }, null),
                DebugCell.ButtonCell("Redemption History - Obsolete -> Present List", {
                    // Second argument is partialTransactions and the final value is
                    // allTransactions, so the list grows from the older data to the newer.
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    shoppingHistoryObs =
                                            ResourceLoader.loadResource(ShoppingTransactionFixtures.allTransactions,
                                                    ShoppingTransactionFixtures.partialTransactions)))
                    pushController(router, ShoppingHistoryController())
                }, null),
                DebugCell.ButtonCell("Redemption History - Obsolete -> Error", {
                    // Fails with partialTransactions as the second argument, matching the earlier
                    // data of the Obsolete -> Present List button.
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    shoppingHistoryObs =
                                            ResourceLoader.failResource(NetworkErrorException("No network"), ShoppingTransactionFixtures.partialTransactions)))
                    pushController(router, ShoppingHistoryController())
                }, null),
                DebugCell.ButtonCell("Redemption History - Without attention", {
                    // These two buttons skip ResourceLoader. The list stream emits one
                    // ResourceState.Success directly, with no earlier state, and a detail stream
                    // keyed by id is also stubbed.
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    shoppingHistoryObs =
                                            Observable.just(ResourceState.Success(
                                                    ShoppingTransactionFixtures.partialTransactions)),
                                    shoppingHistoryDetailObs = { id ->
                                        Observable.just(ResourceState.Success(
                                                ShoppingTransactionFixtures.partialTransactions.first {
                                                    it.id == id
                                                }))
                                    }))
                    // Both streams are Observable.just, so each completes right after its single
                    // Success.
                    pushController(router, ShoppingHistoryController())
                }, null),
                DebugCell.ButtonCell("Redemption History - Needs attention", {
                    // Same pattern as the button above, but over allTransactions, so both the list
                    // and the detail lookup draw from the larger fixture list.
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    shoppingHistoryObs =
                                            Observable.just(ResourceState.Success(
                                                    ShoppingTransactionFixtures.allTransactions)),
                                    shoppingHistoryDetailObs = { id ->
                                        Observable.just(ResourceState.Success(
                                                ShoppingTransactionFixtures.allTransactions.first {
                                                    it.id == id
                                                }))
                                    }))
                    pushController(router, ShoppingHistoryController())
                }, null),

                DebugCell.SeparatorCell,

                DebugCell.ButtonCell("Link PayPal - Success", {
                    // Link stubs pair accountMinimal, the fixture behind the No payment buttons,
                    // with a linkPayPalObs built by loadTask for success or failTask for error.
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    userAccountObs = Observable.just(Optional(UserAccountFixtures.accountMinimal)),
                                    linkPayPalObs = TaskRunner.loadTask()))
                    // DataReporterPayPalContext.ACCOUNT is the reporting context handed to the
                    // link screen.
                    pushController(router, LinkPayPalController(DataReporterPayPalContext.ACCOUNT), null)
                }, null),
                DebugCell.ButtonCell("Link PayPal - Error", {
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    userAccountObs = Observable.just(Optional(UserAccountFixtures.accountMinimal)),
                                    linkPayPalObs = TaskRunner.failTask(NetworkErrorException("No network"))))
                    pushController(router, LinkPayPalController(DataReporterPayPalContext.ACCOUNT), null)
                }, null),
                DebugCell.ButtonCell("Unlink PayPal - Success", {
                    // Unlink uses primaryAccount, the fixture behind the No remaining steps
                    // buttons, with unlinkPayPalObs set to succeed or fail.
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    userAccountObs = Observable.just(Optional(UserAccountFixtures.primaryAccount)),
                                    unlinkPayPalObs = TaskRunner.loadTask()))
                    pushController(router, UnlinkPayPalController())
                }, null),
                DebugCell.ButtonCell("Unlink PayPal - Error", {
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    userAccountObs = Observable.just(Optional(UserAccountFixtures.primaryAccount)),
                                    unlinkPayPalObs = TaskRunner.failTask(NetworkErrorException("No network"))))
                    pushController(router, UnlinkPayPalController())
                }, null),

                DebugCell.SeparatorCell,

                DebugCell.ButtonCell("Account - 2 remaining steps", {
                    // The same four fixtures as the Profile group, plus accountNoFields below, all
                    // pushed with Screen.ACCOUNT instead of Screen.HOME.
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    userAccountObs = Observable.just(Optional(UserAccountFixtures.accountWithoutPhoneVariant))))
                    pushController(router, ProfileController(ProfilePresenterContract.Screen.ACCOUNT))
                }, null),
                DebugCell.ButtonCell("Account - No payment", {
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    userAccountObs = Observable.just(Optional(UserAccountFixtures.accountMinimal))))
                    pushController(router, ProfileController(ProfilePresenterContract.Screen.ACCOUNT))
                }, null),
                DebugCell.ButtonCell("Account - Not verified", {
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    userAccountObs = Observable.just(Optional(UserAccountFixtures.accountWithoutPhone))))
                    pushController(router, ProfileController(ProfilePresenterContract.Screen.ACCOUNT))
                }, null),
                DebugCell.ButtonCell("Account - No remaining steps", {
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    userAccountObs = Observable.just(Optional(UserAccountFixtures.primaryAccount))))
                    pushController(router, ProfileController(ProfilePresenterContract.Screen.ACCOUNT))
                }, null),
                DebugCell.ButtonCell("Account - No zip code", {
                    // accountNoFields appears only in this button.
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    userAccountObs = Observable.just(Optional(UserAccountFixtures.accountNoFields))))
                    pushController(router, ProfileController(ProfilePresenterContract.Screen.ACCOUNT))
                }, null),

                DebugCell.SeparatorCell,

                DebugCell.ButtonCell("Forgot Password? - Success", {
                    // Only forgotPasswordObs is stubbed, and the success case uses loadTask.
                    mockAccountInteractor(AccountServiceImpl(forgotPasswordObs = TaskRunner.loadTask()))
                    pushController(router, ForgotPasswordController())
                }, null),
                DebugCell.ButtonCell("Forgot Password? - Error", {
                    // The error case fails with a plain Exception, unlike the
                    // NetworkErrorException used by the payout, redemption and PayPal buttons.
                    mockAccountInteractor(AccountServiceImpl(forgotPasswordObs = TaskRunner.failTask(Exception("No network"))))
                    pushController(router, ForgotPasswordController())
                }, null),

                DebugCell.SeparatorCell,

                DebugCell.ButtonCell("Account Verification - Request Code - Success", {
                    // Only requestCodeObs is stubbed, because this screen is pushed
                    // on its own without the verify step.
                    mockAccountInteractor(AccountServiceImpl(requestCodeObs = TaskRunner.loadTask()))
                    // Unlike VerifyCodeController, RequestCodeController takes no constructor
                    // arguments.
                    pushController(router, RequestCodeController(), null)
                }, null),
                DebugCell.ButtonCell("Account Verification - Request Code - Error", {
                    mockAccountInteractor(AccountServiceImpl(requestCodeObs = TaskRunner.failTask(Exception("No network"))))
                    pushController(router, RequestCodeController(), null)
                }, null),

                DebugCell.SeparatorCell,

                DebugCell.ButtonCell("Account Verification - Verify Code - Sms Mode - Success", {
                    // Both requestCodeObs and verifyCodeObs are stubbed, so the screen finds a
                    // stub whichever of the two it calls. The error buttons make both fail.
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    requestCodeObs = TaskRunner.loadTask(), verifyCodeObs = TaskRunner.loadTask()))
                    // All four Verify Code buttons pass the same string to VerifyCodeModel and
                    // differ only in PhoneVerificationMode: TEXT_MESSAGE in the Sms pair and
                    // VOICE_CALL in the Phone pair.
                    pushController(router, VerifyCodeController(VerifyCodeModel("1234567890", PhoneVerificationMode.TEXT_MESSAGE)), null)
                }, null),
                DebugCell.ButtonCell("Account Verification - Verify Code - Sms Mode - Error", {
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    requestCodeObs = TaskRunner.failTask(Exception("No network")),
                                    verifyCodeObs = TaskRunner.failTask(Exception("No network"))))
                    pushController(router, VerifyCodeController(VerifyCodeModel("1234567890", PhoneVerificationMode.TEXT_MESSAGE)), null)
                }, null),
                DebugCell.ButtonCell("Account Verification - Verify Code - Phone Mode - Success", {
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    requestCodeObs = TaskRunner.loadTask(), verifyCodeObs = TaskRunner.loadTask()))
                    pushController(router, VerifyCodeController(VerifyCodeModel("1234567890", PhoneVerificationMode.VOICE_CALL)), null)
                }, null),
                DebugCell.ButtonCell("Account Verification - Verify Code - Phone Mode - Error", {
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    requestCodeObs = TaskRunner.failTask(Exception("No network")),
                                    verifyCodeObs = TaskRunner.failTask(Exception("No network"))))
                    pushController(router, VerifyCodeController(VerifyCodeModel("1234567890", PhoneVerificationMode.VOICE_CALL)), null)
                }, null),

                DebugCell.SeparatorCell,

                DebugCell.ButtonCell("Account Verification Flow - Success", {
                    // The flow controller gets the same two stubs as the Verify Code buttons and
                    // takes no constructor arguments.
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    requestCodeObs = TaskRunner.loadTask(),
                                    verifyCodeObs = TaskRunner.loadTask()))
                    pushController(router, AccountVerificationFlowController(), null)
                }, null),
                DebugCell.ButtonCell("Account Verification Flow - Error", {
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    requestCodeObs = TaskRunner.failTask(Exception("No network")),
                                    verifyCodeObs = TaskRunner.failTask(Exception("No network"))))
                    // In the error flow both stubs fail, so whichever network step the flow
                    // reaches first fails no matter the order in which it calls them. The button
                    // after this one calls no mockAccountInteractor and installs no stub of its
                    // own; it passes this controller as the listener so onResult can pop the
                    // screen.
                    pushController(router, AccountVerificationFlowController(), null)
                }, null),

                DebugCell.SeparatorCell,

                DebugCell.ButtonCell("User authenticated step", { pushController(router, UserAuthenticatedController(), this) }, null))
    }
}
