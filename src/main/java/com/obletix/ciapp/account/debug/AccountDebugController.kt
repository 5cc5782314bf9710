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
import app.ui.text.ViewUtils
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
import com.obletix.ciapp.common.reporting.DataReporterPayPalContext
import com.obletix.ciapp.common.views.debug.BaseModuleDebugController
import io.reactivex.rxjava3.core.Observable

/**
 * Debug screen for the account module. Every button installs a stubbed AccountServiceImpl through
 * mockAccountInteractor and then pushes one account screen, so each screen can be opened in a
 * fixed state without a backend.
 */
class AccountDebugController : BaseModuleDebugController(), ResultListener {

    /**
     * Only the "User authenticated step" button registers this controller as the listener. Every
     * other pushControllerForResult call passes null. The result value is ignored; getting a
     * result only triggers router.m().
     */
    override fun onResult(result: Any) {
        router.m()
    }

    override fun onAttach(view: View) {
        super.onAttach(view)

        toolbar.uiModel = ToolbarUIModel(StringSource.String("Debug Account Module"))

        // The list order is the display order, and SeparatorCell groups the buttons by screen.
        // Inside each button the stub is installed before the controller is built and pushed.
        // Swapping those two steps would push the screen while the previous button's stub is still
        // installed.
        items = listOf(
                DebugCell.ButtonCell("Profile - Logged out", {
                    // RxJava 3 cannot emit null, so a logged-out user is modelled as an Optional
                    // holding null rather than an empty stream.
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    loadAccountSuccess = Observable.just(Optional(null))))
                    ViewUtils.pushController(router, ProfileController(ProfilePresenterContract.Screen.HOME))
                }, null),
                DebugCell.ButtonCell("Profile - 2 remaining steps", {
                    // The HOME variants differ only in the account fixture. The button label names
                    // the profile state that fixture is meant to produce.
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    loadAccountSuccess = Observable.just(Optional(UserAccountFixtures.accountWithoutPhoneVariant))))
                    ViewUtils.pushController(router, ProfileController(ProfilePresenterContract.Screen.HOME))
                }, null),
                DebugCell.ButtonCell("Profile - No payment", {
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    loadAccountSuccess = Observable.just(Optional(UserAccountFixtures.accountMinimal))))
                    ViewUtils.pushController(router, ProfileController(ProfilePresenterContract.Screen.HOME))
                }, null),
                DebugCell.ButtonCell("Profile - Not verified", {
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    loadAccountSuccess = Observable.just(Optional(UserAccountFixtures.accountWithoutPhone))))
                    ViewUtils.pushController(router, ProfileController(ProfilePresenterContract.Screen.HOME))
                }, null),
                DebugCell.ButtonCell("Profile - No remaining steps", {
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    loadAccountSuccess = Observable.just(Optional(UserAccountFixtures.primaryAccount))))
                    ViewUtils.pushController(router, ProfileController(ProfilePresenterContract.Screen.HOME))
                }, null),

                DebugCell.SeparatorCell,

                DebugCell.ButtonCell("Payout History - Loading -> Present Empty", {
                    // The second argument to loadResource and failResource is the data shown
                    // before the load settles. Matching the button labels, null gives the
                    // "Loading" start and a non-null value gives the "Obsolete" start. An empty
                    // list checks the empty state, not the error state.
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    loadPayoutsResource = ResourceLoader.loadResource(listOf(), null)))
                    ViewUtils.pushController(router, PayoutHistoryController())
                }, null),
                DebugCell.ButtonCell("Payout History - Loading -> Present List", {
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    loadPayoutsResource = ResourceLoader.loadResource(PayoutFixtures.transactions, null)))
                    ViewUtils.pushController(router, PayoutHistoryController())
                }, null),
                DebugCell.ButtonCell("Payout History - Loading -> Error", {
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    loadPayoutsResource = ResourceLoader.failResource(NetworkErrorException("No network"), null)))
                    ViewUtils.pushController(router, PayoutHistoryController())
                }, null),
                DebugCell.ButtonCell("Payout History - Obsolete -> Present List", {
                    // The stale value (singleTransaction) differs from the final one
                    // (transactions), so the swap from obsolete to fresh data is visible on
                    // screen.
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    loadPayoutsResource =
                                            ResourceLoader.loadResource(PayoutFixtures.transactions, PayoutFixtures.singleTransaction)))
                    ViewUtils.pushController(router, PayoutHistoryController())
                }, null),
                DebugCell.ButtonCell("Payout History - Obsolete -> Error", {
                    // Failure with stale data present, so the screen has to show the error while
                    // still holding the old list.
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    loadPayoutsResource =
                                            ResourceLoader.failResource(NetworkErrorException("No network"), PayoutFixtures.transactions)))
                    ViewUtils.pushController(router, PayoutHistoryController())
                }, null),

                DebugCell.SeparatorCell,

                DebugCell.ButtonCell("Redemption History - Loading -> Present Empty", {
                    // Same Loading/Obsolete pattern as the payout buttons, applied to redemptions.
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    loadRedemptionsResource = ResourceLoader.loadResource(listOf(), null)))
                    ViewUtils.pushController(router, ShoppingHistoryController())
                }, null),
                DebugCell.ButtonCell("Redemption History - Loading -> Present List", {
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    loadRedemptionsResource = ResourceLoader.loadResource(ShoppingTransactionFixtures.partialTransactions, null)))
                    ViewUtils.pushController(router, ShoppingHistoryController())
                }, null),
                DebugCell.ButtonCell("Redemption History - Loading -> Error", {
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    loadRedemptionsResource = ResourceLoader.failResource(NetworkErrorException("No network"), null)))
                    ViewUtils.pushController(router, ShoppingHistoryController())
                }, null),
                DebugCell.ButtonCell("Redemption History - Obsolete -> Present List", {
                    // All transactions replace the partial set, so the list visibly grows when the
                    // obsolete state resolves.
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    loadRedemptionsResource =
                                            ResourceLoader.loadResource(ShoppingTransactionFixtures.allTransactions,
                                                    ShoppingTransactionFixtures.partialTransactions)))
                    ViewUtils.pushController(router, ShoppingHistoryController())
                }, null),
                DebugCell.ButtonCell("Redemption History - Obsolete -> Error", {
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    loadRedemptionsResource =
                                            ResourceLoader.failResource(NetworkErrorException("No network"), ShoppingTransactionFixtures.partialTransactions)))
                    ViewUtils.pushController(router, ShoppingHistoryController())
                }, null),
                DebugCell.ButtonCell("Redemption History - Without attention", {
                    // These two buttons skip ResourceLoader and emit Present straight away, so the
                    // screen opens with no loading phase. They also stub the per-transaction
                    // detail lookup.
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    loadRedemptionsResource =
                                            Observable.just(ResourceState.Present(
                                                    ShoppingTransactionFixtures.partialTransactions)),
                                    loadTransactionDetailsResource = { id ->
                                        Observable.just(ResourceState.Present(
                                                ShoppingTransactionFixtures.partialTransactions.first {
                                                    // first throws NoSuchElementException when no
                                                    // element matches. Detail ids must therefore come
                                                    // from this same list, so the list fixture and the
                                                    // lookup fixture have to stay identical.
                                                    it.id == id
                                                }))
                                    }))
                    ViewUtils.pushController(router, ShoppingHistoryController())
                }, null),
                DebugCell.ButtonCell("Redemption History - Needs attention", {
                    // Same as above but with allTransactions, which presumably includes entries
                    // that need attention. The list and the lookup must use the same fixture for
                    // the same reason.
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    loadRedemptionsResource =
                                            Observable.just(ResourceState.Present(
                                                    ShoppingTransactionFixtures.allTransactions)),
                                    loadTransactionDetailsResource = { id ->
                                        Observable.just(ResourceState.Present(
                                                ShoppingTransactionFixtures.allTransactions.first {
                                                    it.id == id
                                                }))
                                    }))
                    ViewUtils.pushController(router, ShoppingHistoryController())
                }, null),

                DebugCell.SeparatorCell,

                DebugCell.ButtonCell("Link PayPal - Success", {
                    // Linking starts from accountMinimal, the same fixture used for "No payment".
                    // The account stream is stubbed as well as the link task, so the screen has an
                    // account to work with.
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    loadAccountSuccess = Observable.just(Optional(UserAccountFixtures.accountMinimal)),
                                    linkPayPal = TaskRunner.loadTask()))
                    // No listener is passed, so whatever result LinkPayPalController returns does
                    // not reach onResult here.
                    ViewUtils.pushControllerForResult(router, LinkPayPalController(DataReporterPayPalContext.ACCOUNT), null)
                }, null),
                DebugCell.ButtonCell("Link PayPal - Error", {
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    loadAccountSuccess = Observable.just(Optional(UserAccountFixtures.accountMinimal)),
                                    linkPayPal = TaskRunner.failTask(NetworkErrorException("No network"))))
                    ViewUtils.pushControllerForResult(router, LinkPayPalController(DataReporterPayPalContext.ACCOUNT), null)
                }, null),
                DebugCell.ButtonCell("Unlink PayPal - Success", {
                    // Unlinking starts from primaryAccount, the same fixture used for "No
                    // remaining steps".
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    loadAccountSuccess = Observable.just(Optional(UserAccountFixtures.primaryAccount)),
                                    unlinkPayPal = TaskRunner.loadTask()))
                    ViewUtils.pushController(router, UnlinkPayPalController())
                }, null),
                DebugCell.ButtonCell("Unlink PayPal - Error", {
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    loadAccountSuccess = Observable.just(Optional(UserAccountFixtures.primaryAccount)),
                                    unlinkPayPal = TaskRunner.failTask(NetworkErrorException("No network"))))
                    ViewUtils.pushController(router, UnlinkPayPalController())
                }, null),

                DebugCell.SeparatorCell,

                DebugCell.ButtonCell("Account - 2 remaining steps", {
                    // The ACCOUNT variants reuse the HOME fixtures and change only the Screen
                    // argument. This lets the same account states be compared on both screens.
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    loadAccountSuccess = Observable.just(Optional(UserAccountFixtures.accountWithoutPhoneVariant))))
                    ViewUtils.pushController(router, ProfileController(ProfilePresenterContract.Screen.ACCOUNT))
                }, null),
                DebugCell.ButtonCell("Account - No payment", {
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    loadAccountSuccess = Observable.just(Optional(UserAccountFixtures.accountMinimal))))
                    ViewUtils.pushController(router, ProfileController(ProfilePresenterContract.Screen.ACCOUNT))
                }, null),
                DebugCell.ButtonCell("Account - Not verified", {
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    loadAccountSuccess = Observable.just(Optional(UserAccountFixtures.accountWithoutPhone))))
                    ViewUtils.pushController(router, ProfileController(ProfilePresenterContract.Screen.ACCOUNT))
                }, null),
                DebugCell.ButtonCell("Account - No remaining steps", {
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    loadAccountSuccess = Observable.just(Optional(UserAccountFixtures.primaryAccount))))
                    ViewUtils.pushController(router, ProfileController(ProfilePresenterContract.Screen.ACCOUNT))
                }, null),
                DebugCell.ButtonCell("Account - No zip code", {
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    loadAccountSuccess = Observable.just(Optional(UserAccountFixtures.accountNoFields))))
                    ViewUtils.pushController(router, ProfileController(ProfilePresenterContract.Screen.ACCOUNT))
                }, null),

                DebugCell.SeparatorCell,

                DebugCell.ButtonCell("Forgot Password? - Success", {
                    mockAccountInteractor(AccountServiceImpl(sendPasswordResetEmail = TaskRunner.loadTask()))
                    ViewUtils.pushController(router, ForgotPasswordController())
                }, null),
                DebugCell.ButtonCell("Forgot Password? - Error", {
                    // A plain Exception is used here rather than NetworkErrorException. Any thrown
                    // type is passed to failTask the same way.
                    mockAccountInteractor(AccountServiceImpl(sendPasswordResetEmail = TaskRunner.failTask(Exception("No network"))))
                    ViewUtils.pushController(router, ForgotPasswordController())
                }, null),

                DebugCell.SeparatorCell,

                DebugCell.ButtonCell("Account Verification - Request Code - Success", {
                    // Only requestVerificationPhoneCode is stubbed, because this screen is pushed
                    // on its own without the verify step.
                    mockAccountInteractor(AccountServiceImpl(requestVerificationPhoneCode = TaskRunner.loadTask()))
                    ViewUtils.pushControllerForResult(router, RequestCodeController(), null)
                }, null),
                DebugCell.ButtonCell("Account Verification - Request Code - Error", {
                    mockAccountInteractor(AccountServiceImpl(requestVerificationPhoneCode = TaskRunner.failTask(Exception("No network"))))
                    ViewUtils.pushControllerForResult(router, RequestCodeController(), null)
                }, null),

                DebugCell.SeparatorCell,

                DebugCell.ButtonCell("Account Verification - Verify Code - Sms Mode - Success", {
                    // The code screen gets both tasks stubbed the same way, so requesting a code
                    // and verifying it both end in the same outcome.
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    requestVerificationPhoneCode = TaskRunner.loadTask(), verifyPhone = TaskRunner.loadTask()))
                    // TEXT_MESSAGE and VOICE_CALL pairs differ only in the mode passed to
                    // VerifyCodeModel. The service stubs are identical.
                    ViewUtils.pushControllerForResult(router, VerifyCodeController(VerifyCodeModel("1234567890", PhoneVerificationMode.TEXT_MESSAGE)), null)
                }, null),
                DebugCell.ButtonCell("Account Verification - Verify Code - Sms Mode - Error", {
                    // Both tasks fail, so either action on the screen reaches the error path.
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    requestVerificationPhoneCode = TaskRunner.failTask(Exception("No network")),
                                    verifyPhone = TaskRunner.failTask(Exception("No network"))))
                    ViewUtils.pushControllerForResult(router, VerifyCodeController(VerifyCodeModel("1234567890", PhoneVerificationMode.TEXT_MESSAGE)), null)
                }, null),
                DebugCell.ButtonCell("Account Verification - Verify Code - Phone Mode - Success", {
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    requestVerificationPhoneCode = TaskRunner.loadTask(), verifyPhone = TaskRunner.loadTask()))
                    ViewUtils.pushControllerForResult(router, VerifyCodeController(VerifyCodeModel("1234567890", PhoneVerificationMode.VOICE_CALL)), null)
                }, null),
                DebugCell.ButtonCell("Account Verification - Verify Code - Phone Mode - Error", {
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    requestVerificationPhoneCode = TaskRunner.failTask(Exception("No network")),
                                    verifyPhone = TaskRunner.failTask(Exception("No network"))))
                    ViewUtils.pushControllerForResult(router, VerifyCodeController(VerifyCodeModel("1234567890", PhoneVerificationMode.VOICE_CALL)), null)
                }, null),

                DebugCell.SeparatorCell,

                DebugCell.ButtonCell("Account Verification Flow - Success", {
                    // The flow covers both requesting and verifying a code, so both tasks are
                    // stubbed. They succeed together here.
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    requestVerificationPhoneCode = TaskRunner.loadTask(),
                                    verifyPhone = TaskRunner.loadTask()))
                    ViewUtils.pushControllerForResult(router, AccountVerificationFlowController(), null)
                }, null),
                DebugCell.ButtonCell("Account Verification Flow - Error", {
                    // Both tasks fail together. No button covers a request that succeeds followed
                    // by a verify that fails.
                    mockAccountInteractor(
                            AccountServiceImpl(
                                    requestVerificationPhoneCode = TaskRunner.failTask(Exception("No network")),
                                    verifyPhone = TaskRunner.failTask(Exception("No network"))))
                    ViewUtils.pushControllerForResult(router, AccountVerificationFlowController(), null)
                }, null),

                DebugCell.SeparatorCell,

                DebugCell.ButtonCell("User authenticated step", { ViewUtils.pushControllerForResult(router, UserAuthenticatedController(), this) }, null))
    }
}
