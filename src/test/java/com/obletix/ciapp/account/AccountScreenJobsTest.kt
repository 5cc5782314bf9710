/*
 * Drives the app's account screens under Robolectric from MainActivity, with the M2TestHost rule
 * supplying the server replacement and Koin supplying the AccountRepository2 and PreferenceStorage
 * the tests use. Accounts are mostly made straight through the repository with signUp; the tests
 * then open the profile, register or login screen and act on it through the helpers. Those helpers
 * share one model: shown lists the visible views of the activity's window, find and text pick from
 * that list, and await runs the main looper until a lookup gives a value, so taps and checks wait
 * for the screen first. Most tests end with assertions on the server replacement, the stored
 * account or started intents, and leave tears the activity down.
 */
package com.obletix.ciapp.account

import com.obletix.ciapp.start.startReceiptServer
import com.velnemex.sdk.features.ReceiptSubmissionTest
import com.velnemex.sdk.R as SdkR
import android.Manifest
import org.robolectric.RuntimeEnvironment
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.text.InputType
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.LayerDrawable
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import app.account.repository.AccountRepository2
import app.ui.components.RedemptionReceiptView
import app.result.Resource
import app.storage.PreferenceStorage
import com.amplitude.api.Amplitude
import com.facebook.FacebookActivity
import com.obletix.ciapp.MainActivity
import com.obletix.ciapp.R
import com.obletix.ciapp.common.network.M2TestHost
import com.obletix.ciapp.redeem.touch
import com.obletix.ciapp.redeem.touchLink
import com.obletix.ciapp.redeem.apart
import com.obletix.ciapp.start.deviceClock
import com.obletix.ciapp.start.pressAction
import com.obletix.ciapp.ui.molecules.PasswordValidatedTextInputView
import com.obletix.ciapp.ui.atoms.ProgressView
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import device.deviceGallery
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/**
 * The account screens' jobs from the program's start: MainActivity shows the offers tab, whose header
 * opens the profile (signed in) or the register flow (signed out); the test goes on from there as a user taps,
 * against the M2 replacement.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class AccountScreenJobsTest {
    @get:Rule
    val host = M2TestHost()
    private val m2 get() = host.server
    /**
     * Resolved from Koin on each use, so each test gets the instance Koin holds at that moment.
     */
    private val account get() = KoinContextHandler.get().get<AccountRepository2>()
    /**
     * Set only by start; leave checks isInitialized because a test can fail before start runs.
     */
    private lateinit var app: ActivityController<MainActivity>
    private val activity get() = app.get()

    /**
     * Signs up through the repository, not the screens, and waits for the last emission, which
     * must be Success; every account made here has password secret12 and ZIP 10001.
     */
    private fun signUp(email: String) =
        assertEquals(Resource.Success, account.signUp(email, "secret12", "10001").blockingLast())

    /**
     * The first emitted account, or null once signed out, as the sign-out test expects.
     */
    private fun storedAccount() = account.getUserAccountStream().blockingFirst().value

    /** Starts the app for a user who has seen the welcome screen: the offers tab shows. */
    private fun start() {
        // Marking the welcome screen as seen makes the start land on the offers tab; it has to be
        // stored before the activity is built.
        KoinContextHandler.get().get<PreferenceStorage>().put("Welcome.Screen.Displayed.Bool", true)
        // setup brings the activity up to resumed and visible, so its views can be looked up at
        // once.
        app = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @After
    fun leave() {
        if (::app.isInitialized) app.pause().stop().destroy()
    }

    private fun openProfile() {
        start()
        // The profile button is in the signed-in header, so callers sign up first.
        touch(R.id.profileButton)
        await("profile") { text(R.string.profileScreen_help_button) }
    }

    private fun openRegister() {
        start()
        // The join button is in the signed-out header; the register screen counts as open once its
        // Apple button shows.
        touch(R.id.joinButton)
        await("register") { find(R.id.registerWithAppleButton) }
    }

    private fun openLogin() {
        openRegister()
        tapLink(R.string.registerScreen_signIn_link_text)
        await("log in") { find(R.id.forgotPasswordTextView) }
    }

    /** Runs the main looper (animations too) until [get] gives a value; 30 s at most. */
    private fun <T> await(what: Any, get: () -> T?): T {
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            // Each round advances the main looper's clock by 100 ms, running due messages and
            // animations, then sleeps 20 ms of real time so work on other threads can post back; a
            // non-null result ends the wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            get()?.let { return it }
            Thread.sleep(20)
        }
        // On timeout the error lists every shown text, which tells which screen was reached.
        throw AssertionError("no $what on screen: ${shown().filterIsInstance<TextView>().map { it.text }}")
    }

    private fun shown(view: View = activity.window.decorView): List<View> =
        if (!view.isShown) emptyList()
        else listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { shown(group.getChildAt(it)) } } ?: emptyList())

    /** The top-most shown view with [id], or the text (not an input) that reads [text], a string or a string resource. */
    private fun find(id: Int) = shown().lastOrNull { it.id == id }
    private fun text(text: Any): TextView? {
        // An Int is read as a string resource id; anything else is compared by its toString.
        val wanted = if (text is Int) activity.getString(text) else text.toString()
        // EditTexts are left out so a field holding typed text does not count as a label;
        // lastOrNull picks the top-most match.
        return shown().filterIsInstance<TextView>().lastOrNull { it !is EditText && it.text.toString() == wanted }
    }

    /** The shown texts that read [pattern]. */
    private fun texts(pattern: Regex) = shown().filterIsInstance<TextView>().filter { pattern.containsMatchIn(it.text) }

    /**
     * performClick calls the click listener directly with no touch events, unlike touch.
     */
    private fun tap(id: Int) = await(id) { find(id) }.performClick()
    private fun tapText(text: Any) {
        var view: View = await(text) { text(text) }
        // The matched text is often a label inside a clickable row, so the walk climbs to the
        // nearest ancestor with a click listener.
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
    }

    /** A finger's tap on the link that reads [link]. */
    private fun tapLink(link: Int) {
        val wanted = activity.getString(link)
        // Matches a text that contains the link among other words, and hands touchLink that view
        // together with the link's text.
        touchLink(await(wanted) { shown().filterIsInstance<TextView>().lastOrNull { it.text.contains(wanted) } }, wanted)
    }

    /** A finger's tap on the view with [id]. */
    private fun touch(id: Int) = touch(await(id) { find(id) })

    /**
     * The ids name compound inputs; the text goes into their inner inputEditText.
     */
    private fun type(input: Int, text: String) =
        await(input) { find(input) }.findViewById<EditText>(R.id.inputEditText)!!.setText(text)

    private fun back() = activity.onBackPressed()

    @Test
    fun logInWithEmailSignsInAndAWrongPasswordShowsTheServersMessage() {
        signUp("ann@example.com")
        account.logout().blockingAwait()
        openLogin()
        // the fields ask for the text keyboard of an email address and of a password
        for ((input, variation) in listOf(R.id.emailTextInputView to InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                R.id.passwordTextInputView to InputType.TYPE_TEXT_VARIATION_PASSWORD))
            // Only the class and variation bits are compared, flags masked out; for the email
            // field the expected value is TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_EMAIL_ADDRESS.
            assertEquals(InputType.TYPE_CLASS_TEXT or variation, await(input) { find(input) }.findViewById<EditText>(R.id.inputEditText)!!.inputType
                and (InputType.TYPE_MASK_CLASS or InputType.TYPE_MASK_VARIATION))
        type(R.id.emailTextInputView, "ann@example.com")
        type(R.id.passwordTextInputView, "wrong-one")
        tap(R.id.signInButton)
        // The wrong password shows the server's message; back() leaves it before the right
        // password is tried in the same form.
        await("error") { text(R.string.server_error_incorrect_username_or_password) }
        back()

        type(R.id.passwordTextInputView, "secret12")
        tap(R.id.signInButton)
        await("signed-in header") { find(R.id.profileButton) }
        // The stored account's id must be the one the server gave the user.
        assertEquals(m2.users.getValue("ann@example.com").userId, storedAccount()?.id)
    }

    @Test
    // the form's text measured as a device (and the start) measures it
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun registerCreatesTheAccountOnceTheFormIsValidThenAsksForLocationAndIsDone() {
        openRegister()
        touch(await("join with email") { text(R.string.registerScreen_joinWithEmail_button_text) })
        type(R.id.emailTextInputView, "bob@example.com")
        type(R.id.passwordValidatedTextInputView, "secret12")
        // A four-digit ZIP leaves the form invalid, so join stays disabled.
        type(R.id.zipTextInputView, "1000")
        assertFalse(find(R.id.joinButton)!!.isEnabled)
        // each field spans the form under its title; the password's rules lie within the screen, each wrapped between its words
        fun View.at() = IntArray(2).also(::getLocationInWindow)
        await("the form laid out") {
            true.takeIf {
                listOf(R.id.emailTextInputView, R.id.passwordValidatedTextInputView, R.id.zipTextInputView).map { find(it)!! }.all { input ->
                    val (title, field) = listOf(R.id.titleTextView, R.id.inputEditText).map { input.findViewById<View>(it)!! }
                    // Each field lies below its title and is wider than half its input.
                    title.at()[1] + title.height <= field.at()[1] && field.width > input.width / 2
                } && (find(R.id.passwordValidatedTextInputView) as PasswordValidatedTextInputView).assertionsLayout.validationItems.values
                    .map { it.description }.all { it.at()[0] + it.width <= activity.window.decorView.width && it.lineCount <= it.text.split(' ').size &&
                        !Regex("\\p{L}\\d|\\d\\p{L}").containsMatchIn(it.text) }
            }
        }
        // The fifth digit makes the ZIP valid, so join becomes enabled.
        type(R.id.zipTextInputView, "10001")
        await("join enabled") { find(R.id.joinButton)?.takeIf { it.isEnabled } }
        // the keyboard's action on the ZIP field joins once the user has ticked the three boxes, each read by what it agrees to
        val zip = find(R.id.zipTextInputView)!!.findViewById<EditText>(R.id.inputEditText)!!
        pressAction(zip)
        // About a second of looper and real time passes; the user must still be absent from the
        // server, so the action did nothing while the boxes were unticked.
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(100) }
        assertFalse("bob@example.com" in m2.users)
        for (box in listOf(R.string.registerScreen_termsOfUse_link_text, R.string.registerScreen_privacyPolicy_link_text, R.string.registerScreen_ccpa_link_text))
            // Each box is found by its own text and must itself be a CheckBox, so its label tells
            // what it agrees to.
            touch(await(box) { text(box) as? CheckBox })
        await("the boxes ticked") { true.takeIf { shown().filterIsInstance<CheckBox>().all { it.isChecked } } }
        // With all three boxes ticked, the same action now joins.
        pressAction(zip)

        // The location step is skipped with may-be-later, then done ends the flow.
        tap(R.id.mayBeLaterButton)
        tap(R.id.doneButton)
        await("signed-in header") { find(R.id.profileButton) }
        // The server keeps the ZIP typed into the form.
        assertEquals("10001", m2.users.getValue("bob@example.com").zipCode)
    }

    @Test
    fun allowingLocationAfterJoiningLogsThePermissionEventWithItsContextUnderItsKey() {
        // the settings give Amplitude's client no API key, so it drops every event: the test gives it one (offline, no
        // uploads) and reads the events the app logs as the client hands them to its middleware
        val logged = java.util.concurrent.CopyOnWriteArrayList<org.json.JSONObject>()
        Amplitude.getInstance().initialize(RuntimeEnvironment.getApplication(), "test").setOffline(true)
        // Each payload's event is kept, then passed on with next, so the client handles it as
        // before.
        Amplitude.getInstance().addEventMiddleware { payload, next -> logged += payload.event; next.run(payload) }
        openRegister()
        touch(await("join with email") { text(R.string.registerScreen_joinWithEmail_button_text) })
        type(R.id.emailTextInputView, "kim@example.com")
        type(R.id.passwordValidatedTextInputView, "secret12")
        type(R.id.zipTextInputView, "10001")
        for (box in listOf(R.string.registerScreen_termsOfUse_link_text, R.string.registerScreen_privacyPolicy_link_text, R.string.registerScreen_ccpa_link_text))
            touch(await(box) { text(box) as? CheckBox })
        tap(R.id.joinButton)
        // The permission button is on the location step reached after joining.
        tap(R.id.permissionButton)
        // The last event whose type equals the analytics action string; its properties carry the
        // context of the permission request.
        val event = await("the permission event") { logged.lastOrNull { it.optString("event_type") == activity.getString(R.string.analytics_action_location_permission) } }
        assertEquals("join", event.getJSONObject("event_properties").optString("permissionType"))
    }

    @Test
    fun registerWithFacebookStartsFacebooksLogInWhoseCancelKeepsTheScreenAndWhoseErrorIsShown() {
        openRegister()
        touch(R.id.registerWithFacebookButton)
        // Robolectric hands out each started-for-result activity once, so the second await below
        // sees only the new start.
        val login = await("Facebook's log-in") { shadowOf(activity).nextStartedActivityForResult }
        assertEquals(FacebookActivity::class.java.name, login.intent.component?.className)
        // A cancel keeps the register screen and shows no error title.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null)
        await("register") { find(R.id.registerWithAppleButton) }
        assertEquals(null, text(R.string.app_error_title))

        touch(R.id.registerWithFacebookButton)
        val again = await("Facebook's log-in") { shadowOf(activity).nextStartedActivityForResult }
        // Facebook's activity ends with no result: the SDK reports an error
        shadowOf(activity).receiveResult(again.intent, Activity.RESULT_OK, null)
        await("error") { text(R.string.app_exception_facebook_account_not_verified) }
    }

    @Test
    fun resetPasswordSendsTheLinkAndSaysTheSameForAnUnknownAddress() {
        signUp("cid@example.com")
        account.logout().blockingAwait()
        openLogin()
        // The unknown address goes first; both show the same success text, so the screen does not
        // tell which addresses have accounts.
        for (email in listOf("nobody@example.com", "cid@example.com")) {
            tapLink(R.string.loginScreen_forgotPassword_text)
            type(R.id.emailTextInputView, email)
            tap(R.id.sendLinkButton)
            await("sent") { text(R.string.forgotPasswordScreen_sentSuccess_text) }
            // typing in the field again sends no other link
            type(R.id.emailTextInputView, email)
            repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(100) }
            // back() returns to the login screen, where the next round taps the link again.
            back()
        }
        // Only the known address gets a mail, and only once: the unknown address and the second
        // typing add none.
        assertEquals(listOf("cid@example.com"), m2.resetMails)
    }

    @Test
    fun aResetThatCannotReachTheServerShowsTheErrorAndEndsItsProgress() {
        openLogin()
        tapLink(R.string.loginScreen_forgotPassword_text)
        type(R.id.emailTextInputView, "cid@example.com")
        // The server stops after the address is typed and before sending, so the send itself
        // fails.
        m2.stop()
        tap(R.id.sendLinkButton)
        await("error") { text(R.string.app_error_title) }
        // Waits until no ProgressView is shown, so the failed send must end its progress.
        await("progress ended") { shown().none { it is ProgressView }.takeIf { it } }
    }

    @Test
    fun phoneIsVerifiedWithTheTextedCodeNotAnother() {
        signUp("dee@example.com")
        openProfile()
        tapText("dee@example.com")
        tapText(R.string.accountScreen_verifyAccount_button)
        type(R.id.phoneNumberInputText, "5550100")
        tap(R.id.sendSmsButton)
        // A wrong code goes first; the server answers with the mismatch message.
        type(R.id.verificationCodeInputText, "000000")
        tap(R.id.verifyButton)
        await("mismatch") { text(R.string.server_error_authentication_code_mismatch) }
        back()
        // The real code is read from the server's record of codes texted to this number, waiting
        // until it exists.
        type(R.id.verificationCodeInputText, await("code") { m2.sentCodes["5550100"] })
        tap(R.id.verifyButton)
        // The account stream must show the phone verified before the screen is checked.
        await("verified") { storedAccount()?.phone?.isVerified?.takeIf { it } }
        await("account screen") { text(R.string.accountScreen_payPalAccount_button) }
        // Once verified, the verify button is gone from the account screen.
        assertEquals(null, text(R.string.accountScreen_verifyAccount_button))
    }

    @Test
    fun profileOpensAccountAboutFeedbackAndLogsOut() {
        signUp("eve@example.com")
        openProfile()
        tapText("eve@example.com")
        await("account") { text(R.string.accountScreen_emailAddress_text) }
        back()
        tapText(R.string.profileScreen_about_button)
        await("about") { text(R.string.aboutScreen_doNotSellMyInfo_button) }
        // the footer gives the year and the version; the app's Joda-Time knows the device's time zones (android.joda's data)
        await("version footer") { text("© ${DateTime().year} Version 6.0.2.201117172") }
        assertEquals("America/Chicago", DateTimeZone.forID("America/Chicago").id)
        back()
        tapText(R.string.profileScreen_feedback_button)
        // Feedback starts a VIEW intent for another app, which Robolectric records instead of
        // opening.
        assertEquals(Intent.ACTION_VIEW, await("survey page") { shadowOf(activity).nextStartedActivity }.action)

        tapText(R.string.profileScreen_signOut_text)
        await("signed-out profile") { text(R.string.registerScreen_join_button_text) }
        // The signed-out profile shows the sign-in button itself, found here by its text and
        // checked by id.
        assertEquals(R.id.signInButton, text(R.string.loginScreen_signIn_button_text)?.id)
        assertEquals(null, storedAccount())
    }

    @Test
    fun payoutHistoryShowsTheServersPayouts() {
        signUp("fay@example.com")
        deviceClock()
        // Two payouts, shown as $2.50 and $1.25.
        m2.payOut(m2.users.getValue("fay@example.com"), 2.5)
        m2.payOut(m2.users.getValue("fay@example.com"), 1.25)
        openProfile()
        tapText(R.string.profileScreen_payoutHistory_text)
        // a row a payout, its amount under its date, apart from the day it was paid (today)
        for (amount in listOf("$2.50", "$1.25")) await("payout $amount") { text(amount) }
        // Exactly two texts match, one for each payout.
        assertEquals(2, texts(apart(Regex("\\d"), activity.getString(R.string.payoutHistoryScreen_todaySpan_text))).size)
    }

    @Test
    fun shoppingHistoryListsAReceiptTheReviewInquiredWhoseDetailResubmitsItToTheReceiptServer() {
        signUp("gus@example.com")
        val receipts = startReceiptServer(m2)
        try {
            // a receipt the user submitted for Crunchy Oats at Corner Pharmacy, whose review (-Dstart.inquire's) asks for a better picture
            val id = receipts.addSubmission("jwt.${m2.users.getValue("gus@example.com").userId}", 101, "corner-pharmacy")
            // The review returns the ids it marked, which must be this receipt alone.
            assertEquals(listOf(id), receipts.review("Blurry"))
            // Picking a picture from the gallery needs the storage read permission.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
            deviceGallery()
            openProfile()
            tapText(R.string.profileScreen_redemptionHistory_text)
            tapText("Corner Pharmacy")
            // the receipt's title apart from its state, the offer's savings apart from its condition
            await("the receipt's title") { texts(apart(activity.getString(R.string.redemptionReceiptView_receiptTitle_text),
                activity.getString(R.string.redemptionReceiptView_inquiredState_text))).firstOrNull() }
            await("the offer's savings") { texts(apart(Regex("\\d"), "Buy 1")).firstOrNull() }
            tapText(R.string.shoppingHistoryDetailScreen_resubmitReceiptButton)
            tapText(R.string.shoppingHistoryDetailScreen_resubmissionDialogGallery_button)
            // the receipt SDK resubmits a new picture from the gallery
            val gallery = ReceiptSubmissionTest.nextScreen(activity)
            ReceiptSubmissionTest.pickFromGallery(gallery, 1)
            gallery.findViewById<View>(SdkR.id.camera_toolbar_submit_image_button)!!.performClick()
            ReceiptSubmissionTest.returnResult(gallery)
            ReceiptSubmissionTest.nextScreen(activity)

            // The submission counts as resubmitted once it is no longer resubmittable; exactly one
            // must exist, with one proof and one upload.
            val submission = await("the resubmission") { receipts.submissions().single().takeIf { !it.get("resubmittable").asBoolean } }
            assertEquals(listOf(id), receipts.resubmissions())
            assertEquals(1, submission.getAsJsonArray("proofs").size())
            assertEquals(1, receipts.uploads().size)

            // later (the history's refresh interval past) the review has accepted it: the history shows the credited
            // total, the detail the receipt's picture
            submission.getAsJsonArray("coupons").forEach { it.asJsonObject.addProperty("coupon_status", "admin_accepted") }
            KoinContextHandler.get().get<PreferenceStorage>().remove("Cache.Policy.ShoppingHistory.Interval")
            back()
            await("the credited total") { text("$1.00") }
            tapText("Corner Pharmacy")
            await("the receipt's picture") {
                shown().filterIsInstance<RedemptionReceiptView>().firstOrNull()?.binding?.leadingIcon?.drawable
                    ?.let { (it as? LayerDrawable)?.run { getDrawable(numberOfLayers - 1) } ?: it } as? BitmapDrawable
            }
        } finally {
            // In finally, so the receipt server stops even when an assertion fails.
            receipts.stop()
        }
    }

    @Test
    fun payPalIsLinkedFromTheFormAndUnlinkedAfterConfirming() {
        signUp("hal@example.com")
        openProfile()
        tapText("hal@example.com")
        tapText(R.string.accountScreen_payPalAccount_button)
        type(R.id.firstNameInput, "Hal")
        type(R.id.lastNameInput, "Doe")
        type(R.id.emailInput, "hal@pay.example.com")
        tap(R.id.linkPayPalButton)
        // The linked address shows on the account screen and must also be stored on the server.
        await("linked") { text("hal@pay.example.com") }
        assertEquals("hal@pay.example.com", m2.users.getValue("hal@example.com").paypalEmail)

        tapText(R.string.accountScreen_payPalAccount_button)
        tap(R.id.unlinkButton)
        // Unlinking takes effect only after this confirmation.
        tapText(R.string.unlinkPayPalScreen_confirm_button)
        await("unlinked") { text(R.string.accountScreen_payPalNotLinked_button) }
        assertEquals(null, m2.users.getValue("hal@example.com").paypalEmail)
    }

    @Test
    fun remainingStepsOnTheOffersTabOpenTheirScreens() {
        signUp("ida@example.com")
        start()
        // The offers tab lists the remaining steps by their literal texts; each opens its own
        // flow.
        tapText("Link your PayPal account")
        await("PayPal form") { find(R.id.linkPayPalButton) }
        back()
        tapText("Verify your SaverHub account")
        await("verify flow") { find(R.id.sendSmsButton) }
    }

    @Test
    fun helpPagesOpenInTheInAppBrowserWhichCanHandThemToTheDevicesBrowser() {
        signUp("jo+1@example.com")
        openProfile()
        tapText(R.string.profileScreen_help_button)
        tapText(R.string.helpScreen_faq_button)
        val page = await("browser") { find(R.id.webView) as WebView? }
        // The FAQ page's URL is kept to compare with the device browser's intent.
        val url = await("page") { shadowOf(page).lastLoadedUrl }
        await("title") { text(R.string.inAppBrowserScreen_faqTitle_text) }

        tap(R.id.externalBrowserButton)
        // Handing the page to the device's browser asks for confirmation first.
        tapText(R.string.common_dialogOk_button)
        assertEquals(url, await("device's browser") { shadowOf(activity).nextStartedActivity }.dataString)

        // the contact page gets the user's address as it reads (taps on links less than 200 ms apart count once)
        back()
        // 250 ms is 50 ms past the 200 ms window, so this tap is not dropped.
        Thread.sleep(250)
        tapText(R.string.helpScreen_contactUs_button)
        // The contact URL must differ from the FAQ's, so the wait does not end on the old page.
        val contact = await("contact page") { (find(R.id.webView) as WebView?)?.let { shadowOf(it).lastLoadedUrl }?.takeIf { it != url } }
        // The plus sign in the address must come through in the email_id parameter.
        assertEquals("jo+1@example.com", Uri.parse(contact).getQueryParameter("email_id"))
    }

    @Test
    fun appleSignInRunsInTheBrowserVariantWhichHandsTheRedirectPagesResultToRegister() {
        openRegister()
        tap(R.id.registerWithAppleButton)
        val page = await("browser") { find(R.id.webView) as WebView? }
        val authorize = Uri.parse(await("Apple's page") { shadowOf(page).lastLoadedUrl })
        assertEquals("appleid.apple.com", authorize.host)
        // The device-browser button stays disabled on Apple's page.
        assertFalse(find(R.id.externalBrowserButton)!!.isEnabled)

        // Apple's redirect page holds the result in its <pre>: here a refusal
        shadowOf(page).webViewClient.onPageFinished(page, authorize.getQueryParameter("redirect_uri"))
        // A JavaScript result arrives JSON-encoded, so the result object comes as a quoted,
        // escaped JSON string.
        shadowOf(page).lastEvaluatedJavascriptCallback.onReceiveValue("\"{\\\"success\\\":false}\"")
        await("error") { text(R.string.app_error_title) }
        // The error also closes the browser screen.
        assertEquals(null, find(R.id.webView))
    }
}
