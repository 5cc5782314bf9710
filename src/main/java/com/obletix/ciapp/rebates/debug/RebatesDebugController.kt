/*
 * Builds a debug menu for the rebates screens: each button swaps in stub offer and account
 * sources, then opens one rebates screen on top of them. On attach it sets the toolbar title and
 * assigns a list of button and separator cells, grouped as activation flow, category list,
 * category gallery, offer list and offer details. Every button keeps the same order: build stubs
 * from fixtures, RxJava streams and the loading helpers, pass them to mockRebateInteractor and,
 * where the account matters, mockAccountInteractor, and only then push or start the controller.
 * Several buttons share one account stream between both stubs, so the offer side and the account
 * side see the same account.
 */
package com.obletix.ciapp.rebates.debug

import android.view.View
import app.fixtures.UserAccountFixtures
import app.account.service.AccountServiceImpl
import app.loading.ResourceLoader
import app.loading.TaskRunner
import app.offers.fixtures.CategoryFixtures
import app.offers.fixtures.OfferFixtures
import app.offers.stub.ObservableOfferRepository
import app.ui.components.ToolbarUIModel
import app.resource.state.Optional
import app.resource.state.ResourceState.Obsolete as ResourceObsolete
import app.resource.state.ResourceState.Success as ResourcePresent
import app.debug.cells.DebugCell
import com.obletix.ciapp.account.model.RemainingStepsStateModel
import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.pushController
import com.obletix.ciapp.common.startFlow
import com.obletix.ciapp.common.views.debug.BaseModuleDebugController
import com.obletix.ciapp.rebates.view.ActivateOfferFlowController
import com.obletix.ciapp.rebates.view.CategoryGalleryController
import com.obletix.ciapp.rebates.view.OfferDetailsController
import com.obletix.ciapp.rebates.view.OffersController
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject

/**
 * Screen of debug buttons for the rebates module; all it shows is set up in onAttach.
 */
class RebatesDebugController : BaseModuleDebugController() {

    /**
     * Builds the whole menu on each attach, so the toolbar binding and the items list are set
     * again every time the view attaches.
     */
    override fun onAttach(view: View) {
        // The base class's attach runs first, before the toolbar and items are touched here.
        super.onAttach(view)

        // The title is fixed text wrapped as a string source, not looked up as a resource.
        toolbar.bind(ToolbarUIModel(title = StringSource.String("Debug Rebates Module")))

        // Items mix ButtonCell entries, each with a label, a click lambda and a null third
        // argument, with SeparatorCell entries between groups. Nothing in a lambda runs until its
        // button is tapped, so every tap builds its stubs and controller anew.
        items = (
            listOf( // Activation Flow
                DebugCell.ButtonCell("Activate Offer Flow - Logged out (email only)", {
                    // The activation stub finishes with the load task, and only on completion is
                    // the current controller popped. observeOn moves that pop onto the Android
                    // main thread, whichever thread the task ends on. If the task errors,
                    // doOnComplete does not fire, so nothing is popped.
                    mockRebateInteractor(
                        ObservableOfferRepository(
                            activateOfferObs = TaskRunner.loadTask()
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnComplete { router.popCurrentController() }
                        )
                    )
                    // Starts logged out; signing in or up publishes an account
                    val accountSubject = BehaviorSubject.createDefault(Optional<UserAccountModel>(null))
                    // The BehaviorSubject hands each new subscriber its latest value at once,
                    // starting from the empty Optional, so a screen that subscribes after a
                    // sign-in still receives the account published then.
                    mockAccountInteractor(
                        AccountServiceImpl(
                            loginWithEmailObs = TaskRunner.loadTask().doFinally {
                                // doFinally fires when the login task completes, errors or is
                                // disposed, so the primary account is published once the task ends
                                // in any of these ways, not only on success.
                                accountSubject.onNext(Optional(UserAccountFixtures.primaryAccount))
                            },
                            registerWithEmailObs = TaskRunner.loadTask().doFinally {
                                // Registration publishes a different fixture, the zero-savings
                                // account, so after the flow you can tell which path was taken.
                                accountSubject.onNext(Optional(UserAccountFixtures.accountZeroSavings))
                            },
                            userAccountObs = accountSubject
                        )
                    )
                    // The flow starts only after both stubs are in place. It takes the argument
                    // "1" as is and null as the second argument.
                    router.startFlow(ActivateOfferFlowController("1"), null)
                }, null),
                DebugCell.ButtonCell("Activation Flow - Logged in", {
                    // Same activation stub as the logged-out button: on completion the controller
                    // is popped on the main thread.
                    mockRebateInteractor(
                        ObservableOfferRepository(
                            activateOfferObs = TaskRunner.loadTask()
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnComplete { router.popCurrentController() }
                        )
                    )
                    // Only the account stream is given. It emits the primary account once and
                    // completes, so the flow starts already signed in. The login and register
                    // streams keep their constructor defaults.
                    mockAccountInteractor(
                        AccountServiceImpl(
                            userAccountObs = Observable.just(Optional(UserAccountFixtures.primaryAccount))
                        )
                    )
                    // Same call and argument as the logged-out button; only the account stub
                    // differs.
                    router.startFlow(ActivateOfferFlowController("1"), null)
                }, null),
                DebugCell.SeparatorCell,

                // Category List
                DebugCell.ButtonCell("Offers - Loading -> Error", {
                    // A null second argument to failResource or loadResource pairs with the Loading start in these
                    // labels. The Obsolete buttons pass a list there instead. The first argument
                    // is the outcome, here an exception.
                    mockRebateInteractor(
                        ObservableOfferRepository(
                            offerModulesObs = ResourceLoader.failResource(Exception("No network"), null),
                            userAccountObs = Observable.just(Optional<UserAccountModel>(null))
                        )
                    )
                    // In every Category List button the repository's account stream emits an empty
                    // Optional and no account stub is set, so only the modules stream changes
                    // between them.
                    router.pushController(OffersController())
                }, null),
                DebugCell.ButtonCell("Offers - Loading -> Empty", {
                    // Same shape as the error case, but loadResource ends with an empty list
                    // rather than an exception; the label calls this outcome Empty.
                    mockRebateInteractor(
                        ObservableOfferRepository(
                            offerModulesObs = ResourceLoader.loadResource(emptyList(), null),
                            userAccountObs = Observable.just(Optional<UserAccountModel>(null))
                        )
                    )
                    router.pushController(OffersController())
                }, null),
                DebugCell.ButtonCell("Offers - Loading -> Present Modules", {
                    // The outcome is the full category fixture, so the load ends with every
                    // module.
                    mockRebateInteractor(
                        ObservableOfferRepository(
                            offerModulesObs = ResourceLoader.loadResource(CategoryFixtures.allCategories, null),
                            userAccountObs = Observable.just(Optional<UserAccountModel>(null))
                        )
                    )
                    router.pushController(OffersController())
                }, null),
                DebugCell.ButtonCell("Offers - Obsolete Modules -> Present Modules", {
                    // The first argument, the beauty-only list, is what the load ends with. The
                    // second, all categories, is shown first as obsolete. Using two different
                    // lists makes the switch from the stale list to the new one visible on screen.
                    mockRebateInteractor(
                        ObservableOfferRepository(
                            offerModulesObs = ResourceLoader.loadResource(
                                CategoryFixtures.beautyCategoryList,
                                CategoryFixtures.allCategories
                            ),
                            userAccountObs = Observable.just(Optional<UserAccountModel>(null))
                        )
                    )
                    router.pushController(OffersController())
                }, null),
                DebugCell.ButtonCell("Offers - Obsolete Modules -> Error", {
                    // Starts from the same obsolete list of all categories as the button above,
                    // but the outcome is an exception, so the stale list is followed by the error
                    // the label names.
                    mockRebateInteractor(
                        ObservableOfferRepository(
                            offerModulesObs = ResourceLoader.failResource(
                                Exception("No network"),
                                CategoryFixtures.allCategories
                            ),
                            userAccountObs = Observable.just(Optional<UserAccountModel>(null))
                        )
                    )
                    router.pushController(OffersController())
                }, null),
                DebugCell.SeparatorCell,

                // Category Gallery
                DebugCell.ButtonCell("Category Gallery - Present", {
                    // Only the category stream is set, and every other repository stream keeps its
                    // constructor default. Observable.just emits the trending category once,
                    // already in the Success state, so there is no loading step.
                    mockRebateInteractor(
                        ObservableOfferRepository(
                            categoryObs = Observable.just(ResourcePresent(CategoryFixtures.trendingCategory))
                        )
                    )
                    // The gallery gets the argument "1". The stub stream above is fixed and takes
                    // no id, so it yields the trending fixture whatever is passed.
                    router.pushController(CategoryGalleryController("1"))
                }, null),
                DebugCell.ButtonCell("Category Gallery - Obsolete", {
                    // Same fixture as the Present button, wrapped in the Obsolete state, so the
                    // resource state is the only difference between the two.
                    mockRebateInteractor(
                        ObservableOfferRepository(
                            categoryObs = Observable.just(ResourceObsolete(CategoryFixtures.trendingCategory))
                        )
                    )
                    router.pushController(CategoryGalleryController("1"))
                }, null),
                DebugCell.SeparatorCell,

                // Offer List
                // logged out
                DebugCell.ButtonCell("Offers - User logged out", {
                    // Unlike the Category List buttons, the modules arrive directly in the Success
                    // state, with no loading step.
                    mockRebateInteractor(
                        ObservableOfferRepository(
                            offerModulesObs = Observable.just(ResourcePresent(CategoryFixtures.allCategories)),
                            userAccountObs = Observable.just(Optional<UserAccountModel>(null))
                        )
                    )
                    // Here an account stub is set as well. It also emits an empty Optional, so the
                    // repository and the account service both hold no account.
                    mockAccountInteractor(
                        AccountServiceImpl(
                            userAccountObs = Observable.just(Optional<UserAccountModel>(null))
                        )
                    )
                    router.pushController(OffersController())
                }, null),
                // Account statuses
                DebugCell.ButtonCell("Offers - User without saving - not verified - no payment", {
                    // Two chained copy calls: the first clears the payment method, and the second
                    // replaces the phone with Phone(null, false) while keeping the cleared payment
                    // method. This one Observable is then passed to both stubs.
                    val account = Observable.just(
                        Optional(
                            UserAccountFixtures.accountZeroSavings.copy(
                                paymentMethod = null
                            ).copy(
                                phone = UserAccountModel.Phone(null, false)
                            )
                        )
                    )
                    // The same account stream feeds the repository here and the account service
                    // below. Observable.just emits the same object to every subscriber.
                    mockRebateInteractor(
                        ObservableOfferRepository(
                            offerModulesObs = Observable.just(ResourcePresent(CategoryFixtures.allCategories)),
                            userAccountObs = account
                        )
                    )
                    // Every account-status button passes reminderStepsStateObs the same
                    // RemainingStepsStateModel(false, true), so between these buttons only the
                    // account differs.
                    mockAccountInteractor(
                        AccountServiceImpl(
                            userAccountObs = account,
                            reminderStepsStateObs = Observable.just(RemainingStepsStateModel(false, true))
                        )
                    )
                    router.pushController(OffersController())
                }, null),
                DebugCell.ButtonCell("Offers - User without saving - not verified - with payment", {
                    // Only the phone is replaced. The fixture's payment method stays, which the
                    // label calls with payment.
                    val account = Observable.just(
                        Optional(
                            UserAccountFixtures.accountZeroSavings.copy(
                                phone = UserAccountModel.Phone(null, false)
                            )
                        )
                    )
                    mockRebateInteractor(
                        ObservableOfferRepository(
                            offerModulesObs = Observable.just(ResourcePresent(CategoryFixtures.allCategories)),
                            userAccountObs = account
                        )
                    )
                    mockAccountInteractor(
                        AccountServiceImpl(
                            userAccountObs = account,
                            reminderStepsStateObs = Observable.just(RemainingStepsStateModel(false, true))
                        )
                    )
                    router.pushController(OffersController())
                }, null),
                DebugCell.ButtonCell("Offers - User without saving - verified - no payment", {
                    // Only the payment method is cleared. The fixture's phone is kept, which the
                    // label calls verified.
                    val account = Observable.just(
                        Optional(
                            UserAccountFixtures.accountZeroSavings.copy(
                                paymentMethod = null
                            )
                        )
                    )
                    mockRebateInteractor(
                        ObservableOfferRepository(
                            offerModulesObs = Observable.just(ResourcePresent(CategoryFixtures.allCategories)),
                            userAccountObs = account
                        )
                    )
                    mockAccountInteractor(
                        AccountServiceImpl(
                            userAccountObs = account,
                            reminderStepsStateObs = Observable.just(RemainingStepsStateModel(false, true))
                        )
                    )
                    router.pushController(OffersController())
                }, null),
                DebugCell.ButtonCell("Offers - User without saving - verified - with payment", {
                    // The zero-savings fixture unchanged: the baseline that each of the three
                    // buttons above alters.
                    val account = Observable.just(Optional(UserAccountFixtures.accountZeroSavings))
                    mockRebateInteractor(
                        ObservableOfferRepository(
                            offerModulesObs = Observable.just(ResourcePresent(CategoryFixtures.allCategories)),
                            userAccountObs = account
                        )
                    )
                    mockAccountInteractor(
                        AccountServiceImpl(
                            userAccountObs = account,
                            reminderStepsStateObs = Observable.just(RemainingStepsStateModel(false, true))
                        )
                    )
                    router.pushController(OffersController())
                }, null),
                DebugCell.ButtonCell("Offers - User with saving", {
                    // The primary account unchanged: the with-saving baseline for the three
                    // buttons that follow.
                    val account = Observable.just(Optional(UserAccountFixtures.primaryAccount))
                    mockRebateInteractor(
                        ObservableOfferRepository(
                            offerModulesObs = Observable.just(ResourcePresent(CategoryFixtures.allCategories)),
                            userAccountObs = account
                        )
                    )
                    mockAccountInteractor(
                        AccountServiceImpl(
                            userAccountObs = account,
                            reminderStepsStateObs = Observable.just(RemainingStepsStateModel(false, true))
                        )
                    )
                    router.pushController(OffersController())
                }, null),
                DebugCell.ButtonCell("Offers - User with saving - not verified - no payment", {
                    // The same two copies as the zero-savings not-verified, no-payment button,
                    // applied to the primary account instead.
                    val account = Observable.just(
                        Optional(
                            UserAccountFixtures.primaryAccount.copy(
                                paymentMethod = null
                            ).copy(
                                phone = UserAccountModel.Phone(null, false)
                            )
                        )
                    )
                    mockRebateInteractor(
                        ObservableOfferRepository(
                            offerModulesObs = Observable.just(ResourcePresent(CategoryFixtures.allCategories)),
                            userAccountObs = account
                        )
                    )
                    mockAccountInteractor(
                        AccountServiceImpl(
                            userAccountObs = account,
                            reminderStepsStateObs = Observable.just(RemainingStepsStateModel(false, true))
                        )
                    )
                    router.pushController(OffersController())
                }, null),
                DebugCell.ButtonCell("Offers - User with saving - verified - no payment", {
                    // The primary account with its payment method cleared and its phone kept.
                    val account = Observable.just(
                        Optional(
                            UserAccountFixtures.primaryAccount.copy(
                                paymentMethod = null
                            )
                        )
                    )
                    mockRebateInteractor(
                        ObservableOfferRepository(
                            offerModulesObs = Observable.just(ResourcePresent(CategoryFixtures.allCategories)),
                            userAccountObs = account
                        )
                    )
                    mockAccountInteractor(
                        AccountServiceImpl(
                            userAccountObs = account,
                            reminderStepsStateObs = Observable.just(RemainingStepsStateModel(false, true))
                        )
                    )
                    router.pushController(OffersController())
                }, null),
                DebugCell.ButtonCell("Offers - User with saving - not verified - with payment", {
                    // The primary account with its phone replaced and its payment method kept.
                    val account = Observable.just(
                        Optional(
                            UserAccountFixtures.primaryAccount.copy(
                                phone = UserAccountModel.Phone(null, false)
                            )
                        )
                    )
                    mockRebateInteractor(
                        ObservableOfferRepository(
                            offerModulesObs = Observable.just(ResourcePresent(CategoryFixtures.allCategories)),
                            userAccountObs = account
                        )
                    )
                    mockAccountInteractor(
                        AccountServiceImpl(
                            userAccountObs = account,
                            reminderStepsStateObs = Observable.just(RemainingStepsStateModel(false, true))
                        )
                    )
                    router.pushController(OffersController())
                }, null),
                DebugCell.SeparatorCell,

                // Offer Details
                DebugCell.ButtonCell("Offer detail - Coupon Present", {
                    // Each detail button sets only the offer stream, with no account stub, and
                    // emits one fixture once. All of them open OfferDetailsController with "1", so
                    // the fixture and its state wrapper alone decide what is shown.
                    mockRebateInteractor(ObservableOfferRepository(offerObs = Observable.just(ResourcePresent(OfferFixtures.energizerCoupon))))
                    router.pushController(OfferDetailsController("1"))
                }, null),
                DebugCell.ButtonCell("Offer detail - Coupon Obsolete", {
                    // Same coupon as the button above, in the Obsolete state instead of Success.
                    mockRebateInteractor(ObservableOfferRepository(offerObs = Observable.just(ResourceObsolete(OfferFixtures.energizerCoupon))))
                    router.pushController(OfferDetailsController("1"))
                }, null),
                DebugCell.ButtonCell("Offer detail - Coupon Activating", {
                    // The activating and failed cases come from the fixtures themselves; both are
                    // wrapped as Success.
                    mockRebateInteractor(ObservableOfferRepository(offerObs = Observable.just(ResourcePresent(OfferFixtures.activatingOffer))))
                    router.pushController(OfferDetailsController("1"))
                }, null),
                DebugCell.ButtonCell("Offer detail - Coupon Activation failed", {
                    mockRebateInteractor(ObservableOfferRepository(offerObs = Observable.just(ResourcePresent(OfferFixtures.activationFailedOffer))))
                    router.pushController(OfferDetailsController("1"))
                }, null),
                DebugCell.ButtonCell("Offer detail - Coupon Activated", {
                    // The label names skintimateOffer as the activated coupon.
                    mockRebateInteractor(ObservableOfferRepository(offerObs = Observable.just(ResourcePresent(OfferFixtures.skintimateOffer))))
                    router.pushController(OfferDetailsController("1"))
                }, null),
                DebugCell.ButtonCell("Offer detail - Continuity Beginning", {
                    // The three continuity buttons use separate fixtures for the beginning,
                    // accumulated and completed stages.
                    mockRebateInteractor(ObservableOfferRepository(offerObs = Observable.just(ResourcePresent(OfferFixtures.clearasilContinuity))))
                    router.pushController(OfferDetailsController("1"))
                }, null),
                DebugCell.ButtonCell("Offer detail - Continuity Accumulated", {
                    mockRebateInteractor(ObservableOfferRepository(offerObs = Observable.just(ResourcePresent(OfferFixtures.continuityAccumulatedOffer))))
                    router.pushController(OfferDetailsController("1"))
                }, null),
                DebugCell.ButtonCell("Offer detail - Continuity Completed", {
                    mockRebateInteractor(ObservableOfferRepository(offerObs = Observable.just(ResourcePresent(OfferFixtures.continuityCompletedOffer))))
                    router.pushController(OfferDetailsController("1"))
                }, null),
                DebugCell.ButtonCell("Offer detail - Near expiration", {
                    // The last button: expiringOffer gives the near-expiration case, and the list
                    // ends after it with no trailing separator.
                    mockRebateInteractor(ObservableOfferRepository(offerObs = Observable.just(ResourcePresent(OfferFixtures.expiringOffer))))
                    router.pushController(OfferDetailsController("1"))
                }, null)
            )
        )
    }
}
