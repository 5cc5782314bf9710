package com.obletix.ciapp.account

import app.account.presenter.contracts.DialogBundle
import app.account.presenter.contracts.HomeBundle
import app.account.presenter.contracts.ProfileBundle
import app.account.presenter.contracts.ProfileEditBundle
import app.account.presenter.contracts.ProfileScreenBundle
import app.account.presenter.contracts.SettingsBundle
import app.account.presenter.contracts.ShoppingBundle
import app.account.presenter.contracts.TransactionBundle
import app.account.presenter.contracts.UserAuthenticatedBinding
import app.account.presenter.contracts.VerifyCodeBundle
import app.account.profile.DetailItem
import app.account.profile.ListItem
import app.account.profile.ProfileCell
import app.account.profile.ScreenItem
import app.account.repository.AccountRepository2
import app.facebook.FacebookAuthApi
import app.facebook.FacebookAuthRepository
import app.resource.state.Optional
import app.result.Resource
import app.ui.components.RemainingStepsReminderUIModel
import com.obletix.ciapp.R
import com.obletix.ciapp.account.model.ProfileScreen
import com.obletix.ciapp.account.presenter.ProfilePresenterContract
import com.obletix.ciapp.account.view.RemainingStepsReminderPresenter
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.network.M2TestHost
import com.obletix.ciapp.common.reporting.DataReporterPayPalContext
import com.obletix.ciapp.common.views.DialogController
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.module.Module
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import com.facebook.internal.FacebookInitProvider
import java.util.concurrent.TimeUnit

/**
 * The account screens' jobs (N16-N24) through their presenters as the account module wires them,
 * against the M2 replacement.
 */
@RunWith(RobolectricTestRunner::class)
class AccountScreenJobsTest {
    @get:Rule
    val host = M2TestHost(
        Class.forName("com.obletix.ciapp.account.dependency.AccountInjectionModuleKt")
            .getDeclaredMethod("getAccountInjectionModule").invoke(null) as Module,
        module { single<FacebookAuthApi> { FacebookAuthRepository() } }
    )
    private val m2 get() = host.server
    private val koin get() = KoinContextHandler.get()
    private val account get() = koin.get<AccountRepository2>()

    /** The device starts the manifest's Facebook init provider with the app; Robolectric leaves it to the test. */
    @Before
    fun startFacebookInitProvider() {
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
    }

    /** These presenters subscribe to their inputs on the io scheduler; the user types only after that. */
    private fun awaitInputsSubscribed() = Thread.sleep(1000)

    private fun <T : Any> Flowable<T>.next(): T = timeout(10, TimeUnit.SECONDS).blockingFirst()

    private fun signUp(email: String) =
        assertEquals(Resource.Success, account.signUp(email, "secret12", "10001").blockingLast())

    private fun storedAccount() = account.getUserAccountStream().blockingFirst().value

    @Test
    fun n16_logInWithEmailSignsInAndAWrongPasswordShowsTheServersMessage() {
        signUp("ann@example.com")
        account.logout().blockingAwait()
        val login = koin.get<HomeBundle>()
        val errors = login.homeViewModels.errors().test()
        val signedIn = login.homeViewModels.backEvents().test()
        login.homeView.viewAttached()
        login.homeView.setStatus("ann@example.com", true)
        login.homeView.setBadge("wrong-one", true)
        login.homeView.signInTapped()
        errors.awaitCount(1)
        assertEquals(R.string.server_error_incorrect_username_or_password, (errors.values()[0].message as StringSource.Res).value)

        login.homeView.setBadge("secret12", true)
        login.homeView.signInTapped()
        signedIn.awaitCount(1)
        assertEquals(1, signedIn.values().size)
        assertEquals("ann@example.com", storedAccount()?.email)
    }

    @Test
    fun n17_registerWithEmailCreatesTheAccountOnceTheFormIsValid() {
        val register = koin.get<SettingsBundle>()
        val canSubmit = register.settingsViewModels.getCanSubmit().test()
        val registered = register.settingsViewModels.getRegistered().test()
        register.settingsView.onEmailInput("bob@example.com", true)
        register.settingsView.onPasswordInput("secret12", true)
        register.settingsView.onZipInput("1000", false)
        register.settingsView.onZipInput("10001", true)
        register.settingsView.onRegisterAccountTapped()
        registered.awaitCount(1)
        assertEquals(listOf(false, true), canSubmit.values())
        assertTrue("bob@example.com" in m2.users)
        assertEquals("bob@example.com", storedAccount()?.email)
    }

    @Test
    fun n18_resetPasswordReportsTheLinkSentAlsoForAnUnknownAddress() {
        signUp("cid@example.com")
        val reset = koin.get<ProfileBundle>()
        val unknownSent = reset.profileViewModels.messageStream.test()
        awaitInputsSubscribed()
        reset.profileView.showField("nobody@example.com", true)
        reset.profileView.showSaveSuccess()
        unknownSent.awaitCount(1)
        assertEquals(R.string.forgotPasswordScreen_sentSuccess_text, (unknownSent.values()[0] as StringSource.Res).value)

        val known = koin.get<ProfileBundle>()
        val knownSent = known.profileViewModels.messageStream.test()
        awaitInputsSubscribed()
        known.profileView.showField("cid@example.com", true)
        known.profileView.showSaveSuccess()
        knownSent.awaitCount(1)
        assertEquals(listOf("cid@example.com"), m2.resetMails)
    }

    @Test
    fun n19_phoneIsVerifiedWithTheTextedCode() {
        signUp("dee@example.com")
        val request = koin.get<ShoppingBundle> { parametersOf(null) }
        val requested = request.shoppingViewModels.verifyCodeModel.test()
        awaitInputsSubscribed()
        request.shoppingView.setFilter("5550100", true)
        request.shoppingView.showList()
        requested.awaitCount(1)
        val codeRequest = requested.values()[0]

        val verify = koin.get<ProfileEditBundle> { parametersOf(codeRequest) }
        val completed = verify.editViewModels.completed.test()
        verify.editView.onAttached()
        verify.editView.showFieldError(m2.sentCodes.getValue("5550100"), true)
        verify.editView.showLoginForm()
        completed.awaitCount(1)
        assertTrue(storedAccount()!!.phone.isVerified)
    }

    @Test
    fun n20_profileListsTheSignedInAccountAndLogsOut() {
        signUp("eve@example.com")
        val profile = koin.get<ProfilePresenterContract> { parametersOf(ProfilePresenterContract.Screen.HOME) }
        val sections = profile.getProfileHeader().profileSections.next()
        val cells = sections.flatMap { it.cells }
        assertTrue(cells.any { it is ProfileCell.SavingsInfoCell })
        assertTrue(cells.any { it is ProfileCell.ButtonCell && it.toScreen == ProfileScreen.PAYOUT })

        profile.getProfileData().loadProfile()
        profile.getProfileData().logout()
        Observable.interval(100, TimeUnit.MILLISECONDS).filter { storedAccount() == null }.timeout(10, TimeUnit.SECONDS).blockingFirst()
    }

    @Test
    fun n21_payoutHistoryShowsTheServersPayouts() {
        signUp("fay@example.com")
        m2.users.getValue("fay@example.com").payouts += mapOf("payoutId" to "p1", "amount" to 2.5, "currency" to "USD",
            "paymentMode" to "paypal", "status" to "SUCCESS", "tripDate" to 1_600_000_000_000L)
        val payouts = koin.get<VerifyCodeBundle>()
        val items = payouts.verifyViewModels.sectionItems.filter { list -> list.any { it is ScreenItem.PayoutItem } }.test()
        payouts.verifyView.load()
        items.awaitCount(1)
        val payout = items.values()[0].filterIsInstance<ScreenItem.PayoutItem>().single()
        assertEquals("$2.50", (payout.model.amount as StringSource.String).value)
    }

    @Test
    fun n22_shoppingHistoryListsARedemptionAndItsDetailOffersAResubmission() {
        signUp("gus@example.com")
        m2.users.getValue("gus@example.com").transactions += mapOf("transactionId" to "t1", "partnerId" to "retailer-1",
            "bannerOMSPid" to 7, "totalRewardValue" to 1.0, "currency" to "USD", "transactionType" to "SalesTransaction",
            "tripDate" to 1_600_000_000_000L, "retailerName" to "Greenway", "mobileLogoImage" to "", "displayName" to "Greenway Market",
            "rewards" to listOf(mapOf("rewardStatus" to "Processing", "rebateOfferType" to "Coupon",
                "offerDetails" to mapOf("rebateOfferId" to "offer-1", "offerDescription" to "Oats", "offerSummary" to "1.00",
                    "offerBrand" to "Crunchy Oats", "rewardValue" to "1.00"))))
        val history = koin.get<TransactionBundle>()
        val items = history.transactionViewModels.getItemsStream().filter { list -> list.any { it is DetailItem.Redemption } }.test()
        history.transactionView.onViewAttached()
        items.awaitCount(1)
        val redemption = items.values()[0].filterIsInstance<DetailItem.Redemption>().single()
        assertEquals("Greenway Market", (redemption.model.retailer as StringSource.String).value)

        val detail = koin.get<DialogBundle> { parametersOf(redemption.model.id) }
        val sections = detail.outputs.sections().test()
        detail.inputs.viewLoaded()
        sections.awaitCount(1)
        assertTrue(sections.values()[0].any { it is ListItem.RedemptionOffer })
    }

    @Test
    fun n23_payPalIsLinkedFromTheFormAndUnlinkedAfterConfirming() {
        signUp("hal@example.com")
        val link = koin.get<ProfileScreenBundle> { parametersOf(DataReporterPayPalContext.ACCOUNT) }
        val linked = link.screenViewModels.dismissStream().test()
        link.screenView.setPassword("Hal", true)
        link.screenView.showValidation("Doe", true)
        link.screenView.setEmail("hal@pay.example.com", true)
        link.screenView.showProgress()
        linked.awaitCount(1)
        assertEquals("hal@pay.example.com", m2.users.getValue("hal@example.com").paypalEmail)

        val unlink = koin.get<UserAuthenticatedBinding>()
        val closed = unlink.viewModels.navigation.test()
        unlink.presenter.onUnlinkClicked()
        unlink.presenter.onDialogResult(DialogController.Result.Custom("button.unlink"))
        closed.awaitCount(1)
        assertEquals(null, m2.users.getValue("hal@example.com").paypalEmail)
    }

    @Test
    fun n24_remainingStepsListVerifyAndPayPalUntilBothAreDone() {
        signUp("ida@example.com")
        // The binding's type is internal to the app; the test asks for it by name.
        val reminder = koin.get<Any>(Class.forName("app.account.profile.ProfileHost").kotlin, null, null) as RemainingStepsReminderPresenter
        val model = reminder.data.timeout(10, TimeUnit.SECONDS).blockingFirst().value!!
        val steps = (model.content as RemainingStepsReminderUIModel.Content.ListActions).actions
        assertEquals(listOf(false, false), steps.map { it.isDone })
    }
}
