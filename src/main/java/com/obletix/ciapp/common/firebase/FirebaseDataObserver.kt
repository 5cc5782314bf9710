/*
 * Forwards app events to Firebase Analytics. Navigation events of type RetailerLinkEvent become
 * screen_view events, with the screen name resolved from a string resource. FlowEvent user-flow
 * events can first update Firebase user properties, such as the user ID, login state and linked
 * store counts, and then log one named event whose parameters come from FirebaseEventContext
 * values. Construction initializes Firebase and subscribes to the account stream, so later account
 * emissions mark the user logged in. Three state fields carry data between events: loginState
 * follows setUser, and snapshots taken when a retailer link or an offer activation is tapped are
 * reported when that flow completes.
 */
package com.obletix.ciapp.common.firebase

import android.app.Application
import android.os.Bundle
import app.config.keys.ConfigKey
import app.config.keys.ConfigReader
import app.dashboard.events.AppNavigator
import app.dashboard.events.Event
import app.dashboard.events.EventListener
import app.dashboard.events.FlowEvent
import app.dashboard.events.PermissionRequestType
import app.dashboard.events.PushEvent
import app.dashboard.events.RetailerLinkEvent
import app.dashboard.events.ShoppingHistoryKind
import app.account.repository.AccountRepository2
import app.firebase.ErrorToastObserver
import app.firebase.FirebaseEventContext
import app.firebase.FirebaseUserProperty
import app.firebase.MessageToastObserver
import com.obletix.ciapp.R
import com.obletix.ciapp.account.model.UserAccountModel.AuthenticationType
import com.obletix.ciapp.common.logger.QLog
import com.obletix.ciapp.common.reporting.BrowserScreen
import com.obletix.ciapp.common.reporting.DataReporterPermissionContext
import com.obletix.ciapp.common.reporting.DataReporterReceiptPictureType
import com.obletix.ciapp.common.reporting.DataReporterReceiptUploadType
import com.obletix.ciapp.common.reporting.ErrorEvent
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlin.LazyThreadSafetyMode
import org.koin.core.context.KoinContextHandler

/**
 * Receives each Event passed to onEvent. application is used to initialize Firebase and to resolve
 * string resource ids into names, so the screen and event names sent to Firebase are whatever
 * those string resources hold.
 */
class FirebaseDataObserver(val application: Application) : EventListener {
    /**
     * Resolved from Koin on first read with no locking (LazyThreadSafetyMode.NONE). It is read in
     * onEvent to check the Firebase tracking debug key.
     */
    private val featureFlags: ConfigReader by lazy(LazyThreadSafetyMode.NONE) { KoinContextHandler.get().get<ConfigReader>() }
    /**
     * Uses the default synchronized lazy, so the first use may come either from the io-thread
     * account subscription in init or from onEvent.
     */
    val analytics: FirebaseAnalytics by lazy { Firebase.analytics }

    /**
     * Holds the last state passed to setUser. It becomes LOGGED_IN after login, registration or a
     * later account emission, and LOGGED_OUT after VerifyRetry.
     */
    private var loginState: UserStateValues = UserStateValues.LOGGED_OUT
    /**
     * Snapshot of loginState taken at ActivateOfferTapped. It is reported through
     * UserStateAtSelectionContext when ActivateOfferCompleted arrives, so the completion event
     * describes the state at tap time rather than at completion.
     */
    private var previousLoginState: UserStateValues = UserStateValues.LOGGED_OUT
    /**
     * Uses the same snapshot pattern for the retailer link flow: it is set at LinkRetailerTapped
     * and read at LinkRetailerCompleted. VerifyRetry resets this snapshot and previousLoginState
     * to LOGGED_OUT.
     */
    private var userState: UserStateValues = UserStateValues.LOGGED_OUT

    init {
        // Runs before the account subscription below, so Firebase is set up before setUser can
        // first reach analytics.
        FirebaseApp.initializeApp(application)

        // This is a local delegated property: the repository is resolved from Koin when the next
        // line first reads it, and it is not kept as a field.
        val accountRepository: AccountRepository2 by lazy(LazyThreadSafetyMode.NONE) { KoinContextHandler.get().get<AccountRepository2>() }
        // skip(1) drops the first emission of the stream. Each later emission is observed on the
        // io scheduler, and only a non-null value reaches setUser, always as LOGGED_IN.
        accountRepository.getUserAccountStream()
            .skip(1)
            .observeOn(Schedulers.io())
            .subscribe {
               val user =  it.value

                // A null account value does nothing. Within this class, a logged-out state is
                // recorded only through the VerifyRetry flow event.
                user?.let {
                    setUser(it.id, UserStateValues.LOGGED_IN)
                }
            }
    }

    /**
     * Pushes the user identity and state to Firebase and stores the state in loginState. The id
     * "none" clears the Firebase user ID, but it is still written as the member-id property. For
     * example, setUser("none", LOGGED_OUT) sets the user ID to null, the member id to "none", the
     * user state property to LOGGED_OUT and loginState to LOGGED_OUT.
     */
    fun setUser(id: String, state: UserStateValues) {
        if (id == "none") {
            analytics.setUserId(null)
        } else {
            analytics.setUserId(id)
        }

        // Property keys and values come from FirebaseUserProperty, so this method only copies key
        // and value into setUserProperty.
        val memberIdProperty = FirebaseUserProperty.MemberIdProperty(id)
        analytics.setUserProperty(memberIdProperty.key, memberIdProperty.value)

        val userStateProperty = FirebaseUserProperty.UserStateProperty(state)
        analytics.setUserProperty(userStateProperty.key, userStateProperty.value)

        // Updated after the Firebase calls. The snapshots in onEvent copy this value.
        loginState = state
    }

    /**
     * Dispatches on the event's runtime type. RetailerLinkEvent produces at most one screen_view.
     * FlowEvent may update user properties and then logs at most one named event. PushEvent and
     * ErrorEvent are ignored.
     */
    override fun onEvent(event: Event) {
        // This when is a statement, so any Event subtype not listed here falls through with no
        // effect.
        when (event) {
            is RetailerLinkEvent -> {
                // Maps the navigation target to a string resource id, or to null for screens that
                // are not tracked (NoScreen and several browser screens). The when is an
                // expression with no else, so a new AppNavigator, PermissionRequestType,
                // ShoppingHistoryKind or BrowserScreen subtype needs a branch here before the code
                // compiles.
                val screenName = when (val screen = event.screen) {
                    is AppNavigator.Launch -> R.string.analytics_screen_launch
                    is AppNavigator.Login -> R.string.analytics_screen_login
                    is AppNavigator.Register -> R.string.analytics_screen_register
                    is AppNavigator.ForgotPassword -> R.string.analytics_screen_forgot_password
                    is AppNavigator.PermissionRequest -> {
                        // Permission request screens are named by request type rather than by one
                        // shared screen name.
                        when (screen.type) {
                            is PermissionRequestType.Notification -> R.string.analytics_screen_notification_permission
                            is PermissionRequestType.Location -> R.string.analytics_screen_location_permission
                        }
                    }
                    is AppNavigator.Default -> R.string.analytics_screen_welcome
                    is AppNavigator.Offers -> R.string.analytics_screen_offers
                    is AppNavigator.OfferDetail -> R.string.analytics_screen_offer_detail
                    is AppNavigator.OfferSearch -> R.string.analytics_screen_offer_search
                    is AppNavigator.OfferCategory -> R.string.analytics_screen_offer_category
                    is AppNavigator.ShoppingList -> R.string.analytics_screen_shopping_list
                    is AppNavigator.ShoppingListDetail -> R.string.analytics_screen_shopping_list_detail
                    is AppNavigator.Retailers -> R.string.analytics_screen_retailers
                    is AppNavigator.LinkCard -> R.string.analytics_screen_link_card
                    is AppNavigator.Profile -> R.string.analytics_screen_profile
                    is AppNavigator.About -> R.string.analytics_screen_about
                    is AppNavigator.AccountDetail -> R.string.analytics_screen_account_detail
                    is AppNavigator.Help -> R.string.analytics_screen_help
                    is AppNavigator.AccountInfo -> R.string.analytics_screen_account_info
                    is AppNavigator.VerifyAccount -> R.string.analytics_screen_verify_account
                    is AppNavigator.VerifyAccountCode -> R.string.analytics_screen_verify_account_code
                    is AppNavigator.LinkPayPal -> R.string.analytics_screen_link_paypal
                    is AppNavigator.UnlinkPayPal -> R.string.analytics_screen_unlink_paypal
                    is AppNavigator.AccountPassword -> R.string.analytics_screen_account_password
                    is AppNavigator.AccountZipcode -> R.string.analytics_screen_account_zipcode
                    is AppNavigator.PayoutStatus -> R.string.analytics_screen_payout_status
                    is AppNavigator.ActivationHistory -> R.string.analytics_screen_activation_history
                    is AppNavigator.ShoppingHistory -> R.string.analytics_screen_shopping_history
                    is AppNavigator.ShoppingHistoryDetail -> {
                        // Shopping history detail is named by the kind of entry shown: a loyalty
                        // trip, a receipt trip or a single receipt each has its own resource.
                        when (screen.kind) {
                            is ShoppingHistoryKind.LoyaltyTrip -> R.string.analytics_screen_shopping_history_loyalty_trip
                            is ShoppingHistoryKind.ReceiptTrip -> R.string.analytics_screen_shopping_history_receipt_trip
                            is ShoppingHistoryKind.Receipt -> R.string.analytics_screen_shopping_history_receipt
                        }
                    }
                    is AppNavigator.Browser -> {
                        // Only TutorialStart, FAQ, ContactUs, TermsOfUse, PrivacyPolicy and
                        // DontSellInfo have names. The other browser screens give null, so opening
                        // them logs "not tracked" and sends no screen_view.
                        when (screen.screen) {
                            is BrowserScreen.TutorialStart -> R.string.analytics_screen_tutorial_start
                            is BrowserScreen.FAQ -> R.string.analytics_screen_faq
                            is BrowserScreen.ContactUs -> R.string.analytics_screen_contact_us
                            is BrowserScreen.TermsOfUse -> R.string.analytics_screen_terms_of_use
                            is BrowserScreen.PrivacyPolicy -> R.string.analytics_screen_privacy_policy
                            is BrowserScreen.DontSellInfo -> R.string.analytics_screen_dont_sell_info
                            is BrowserScreen.Apple -> null
                            is BrowserScreen.StoreCoupons -> null
                            is BrowserScreen.CouponCodes -> null
                            is BrowserScreen.BrandPages -> null
                            is BrowserScreen.Custom -> null
                        }
                    }
                    is AppNavigator.NoScreen -> null
                }

                // Writes a verbose log with the resolved screen name, or "not tracked" when
                // screenName is null.
                QLog.logVerbose("Firebase") {
                    "set currentScreen: ${screenName?.let(application::getString) ?: "not tracked"}"
                }

                // The debug key is read on every event rather than cached here. When it is true,
                // the screen label with a phone prefix is sent to MessageToastObserver on the main
                // thread, and this happens for untracked screens as well.
                val dbgValue = featureFlags.read<Boolean>(ConfigKey.DebugKey.FirebaseTrackingDebugKey)
                if (dbgValue) {
                    Observable.just("📱 ${screenName?.let(application::getString) ?: "not tracked"}")
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(MessageToastObserver(this))
                }

                // Only named screens reach Firebase. screen_name is the resolved string, while
                // screen_class is the literal MainActivity for every screen.
                if (screenName != null) {
                    val firebaseAnalytics: FirebaseAnalytics = analytics
                    firebaseAnalytics.logEvent(
                            "screen_view",
                            Bundle().apply {
                                putString("screen_name", application.getString(screenName))
                                putString("screen_class", "MainActivity")
                            }
                    )
                }
            }
            is FlowEvent -> {
                // First pass, which has side effects only: it sets user properties and login-state
                // fields. The else branch lets this when skip every flow event not handled here.
                // The event still continues to the second pass below.
                when (event) {
                    is FlowEvent.LoginCompleted -> {
                        // Login and registration both mark the user logged in under the account's
                        // id, which also updates loginState for later snapshots.
                        setUser(event.userAccount.id, UserStateValues.LOGGED_IN)
                    }
                    is FlowEvent.RegisterCompleted -> {
                        setUser(event.userAccount.id, UserStateValues.LOGGED_IN)
                    }
                    is FlowEvent.VerifyRetry -> {
                        // VerifyRetry is treated as a logout. The Firebase user ID is cleared and
                        // both snapshots are reset, so a completion event that arrives afterwards
                        // reports the user as not logged in.
                        setUser("none", UserStateValues.LOGGED_OUT)
                        previousLoginState = UserStateValues.LOGGED_OUT
                        userState = previousLoginState
                    }
                    is FlowEvent.LinkedRetailersRefreshed -> {
                        // Only the list sizes are sent, not the store names. For example, 3 card
                        // stores and 2 receipt stores give a card count of 3, a receipt store
                        // count of 2 and a grocery store count of 5.
                        val cardCountProperty = FirebaseUserProperty.CardCountProperty(event.cardStoreNames.size)
                        analytics.setUserProperty(cardCountProperty.key, cardCountProperty.value)

                        val receiptStoreCountProperty = FirebaseUserProperty.ReceiptStoreCountProperty(event.receiptStoreNames.size)
                        analytics.setUserProperty(receiptStoreCountProperty.key, receiptStoreCountProperty.value)

                        val groceryStoreCountProperty = FirebaseUserProperty.GroceryStoreCountProperty(
                            event.cardStoreNames.size + event.receiptStoreNames.size
                        )
                        analytics.setUserProperty(groceryStoreCountProperty.key, groceryStoreCountProperty.value)
                    }
                    else -> {}
                }

                // Second pass: it picks the event name and its parameters. action is declared
                // without a value, so every branch must either assign it or return. With no else,
                // the compiler also requires this when to cover every FlowEvent subtype, so a new
                // subtype needs a branch here.
                val action: Int
                // Parameters keep insertion order. Each one becomes one string entry in the Bundle
                // and one item in the verbose log.
                val params = mutableListOf<FirebaseEventContext>()
                when(event) {
                    is FlowEvent.RegisterStarted -> {
                        // Register started and register abandoned both derive the sign-up type
                        // from the event's loginRegisterType through
                        // SignUpTypeValues.fromAccountType.
                        action = R.string.analytics_action_register_started

                        val signUpTypeContext = FirebaseEventContext.SignUpTypeContext(
                            SignUpTypeValues.fromAccountType(event.loginRegisterType)
                        )
                        params.add(signUpTypeContext)
                    }
                    is FlowEvent.LoginCompleted -> {
                        action = R.string.analytics_action_login
                    }
                    is FlowEvent.RegisterCompleted -> {
                        action = R.string.analytics_action_register_completed

                        // Register completed instead derives the sign-up type from the account's
                        // AuthenticationType. This when is an exhaustive expression, so a new
                        // AuthenticationType value must be mapped here.
                        val signUpType = when(event.userAccount.authenticationType) {
                            AuthenticationType.EMAIL -> SignUpTypeValues.EMAIL
                            AuthenticationType.APPLE -> SignUpTypeValues.APPLE
                            AuthenticationType.FACEBOOK -> SignUpTypeValues.FACEBOOK
                        }
                        val signUpTypeContext = FirebaseEventContext.SignUpTypeContext(
                            signUpType
                        )
                        params.add(signUpTypeContext)
                    }
                    is FlowEvent.VerifyRetry -> {
                        // Logged after the first pass has already cleared the user ID and both
                        // snapshots.
                        action = R.string.analytics_action_logout
                    }
                    is FlowEvent.RegisterAbandoned -> {
                        action = R.string.analytics_action_register_abandoned

                        val signUpTypeContext = FirebaseEventContext.SignUpTypeContext(
                            SignUpTypeValues.fromAccountType(event.loginRegisterType)
                        )
                        params.add(signUpTypeContext)
                    }
                    is FlowEvent.AccountDismissed -> {
                        action = R.string.analytics_error_registration_failed
                    }
                    is FlowEvent.PhoneVerifyCancelled -> {
                        action = R.string.analytics_action_verify_tapped
                    }
                    is FlowEvent.VerifyPhoneTapped -> {
                        action = R.string.analytics_action_verify_phone_tapped

                        // Phone tap, code tap and completion all carry the send-by value through
                        // VerifyCodeTypeContext, mapped by VerifyEventSendByValues.fromSendBy.
                        val verifyPhoneTypeContext = FirebaseEventContext.VerifyCodeTypeContext(
                            VerifyEventSendByValues.fromSendBy(event.sendBy)
                        )
                        params.add(verifyPhoneTypeContext)
                    }
                    is FlowEvent.VerifyCodeTapped -> {
                        action = R.string.analytics_action_verify_code_tapped

                        val verifyEmailTypeContext = FirebaseEventContext.VerifyCodeTypeContext(
                            VerifyEventSendByValues.fromSendBy(event.sendBy)
                        )
                        params.add(verifyEmailTypeContext)
                    }
                    is FlowEvent.VerifyCompleted -> {
                        action = R.string.analytics_action_verify_completed

                        val verifyPhoneTypeContext = FirebaseEventContext.VerifyCodeTypeContext(
                            VerifyEventSendByValues.fromSendBy(event.sendBy)
                        )
                        params.add(verifyPhoneTypeContext)
                    }
                    is FlowEvent.VerifyTryAgain -> {
                        // Returns before any debug toast, verbose log or analytics event, so
                        // VerifyTryAgain leaves no trace in Firebase.
                        return
                    }
                    is FlowEvent.LocationPermission -> {
                        action = R.string.analytics_action_location_permission

                        // The permission context parameter is attached only for JOIN_FLOW. Any
                        // other context logs the same event with no parameters.
                        if (event.context == DataReporterPermissionContext.JOIN_FLOW) {
                            val permissionContext = FirebaseEventContext.PermissionContext(
                                context = PermissionEventContextValues.JOIN_FLOW
                            )
                            params.add(permissionContext)
                        }
                    }
                    is FlowEvent.LinkPayPalTapped -> {
                        action = R.string.analytics_action_link_paypal_tapped

                        // All three PayPal events carry the event's context, mapped through
                        // PayPalEventContextValues.fromContext.
                        val payPalTypeContext = FirebaseEventContext.PayPalTypeContext(
                            PayPalEventContextValues.fromContext(event.context)
                        )
                        params.add(payPalTypeContext)
                    }
                    is FlowEvent.LinkPayPalLater -> {
                        action = R.string.analytics_action_link_paypal_later

                        val payPalTypeContext = FirebaseEventContext.PayPalTypeContext(
                            PayPalEventContextValues.fromContext(event.context)
                        )
                        params.add(payPalTypeContext)
                    }
                    is FlowEvent.LinkPayPalCompleted -> {
                        action = R.string.analytics_action_link_paypal_completed

                        val payPalTypeContext = FirebaseEventContext.PayPalTypeContext(
                            PayPalEventContextValues.fromContext(event.context)
                        )
                        params.add(payPalTypeContext)
                    }
                    is FlowEvent.LocationRequested -> {
                        action = R.string.analytics_action_nav_coupons
                    }
                    is FlowEvent.LocationSkipped -> {
                        action = R.string.analytics_action_nav_codes
                    }
                    is FlowEvent.LocationDenied -> {
                        action = R.string.analytics_action_nav_brands
                    }
                    is FlowEvent.LinkRetailerTapped -> {
                        action = R.string.analytics_action_link_retailer_tapped

                        // Every retailer-based event sends the retailer's id and name as two
                        // separate parameters, id first.
                        val retailerId = FirebaseEventContext.StoreIdContext(event.retailer.id)
                        params.add(retailerId)

                        val retailerName = FirebaseEventContext.StoreNameContext(event.retailer.name)
                        params.add(retailerName)

                        // Snapshot of loginState for LinkRetailerCompleted. It is taken only here,
                        // so a completion with no preceding tap reports the value left by the last
                        // tap or by VerifyRetry.
                        userState = loginState
                    }
                    is FlowEvent.LinkCardNumber -> {
                        action = R.string.analytics_action_link_card_number

                        val retailerId = FirebaseEventContext.StoreIdContext(event.retailer.id)
                        params.add(retailerId)

                        val retailerName = FirebaseEventContext.StoreNameContext(event.retailer.name)
                        params.add(retailerName)
                    }
                    is FlowEvent.LinkRetailerCompleted -> {
                        action = R.string.analytics_action_link_retailer_completed

                        val retailerId = FirebaseEventContext.StoreIdContext(event.retailer.id)
                        params.add(retailerId)

                        val retailerName = FirebaseEventContext.StoreNameContext(event.retailer.name)
                        params.add(retailerName)

                        // Sends true only when the snapshot was LOGGED_IN. For example, a
                        // logged-out user taps, then logs in before completing: loginState is now
                        // LOGGED_IN but userState is still LOGGED_OUT, so false is sent.
                        val userStateAtSelection = FirebaseEventContext.UserStateAtSelectionContext(
                            userState == UserStateValues.LOGGED_IN
                        )
                        params.add(userStateAtSelection)
                    }
                    is FlowEvent.LinkCardLater -> {
                        action = R.string.analytics_action_link_card_later

                        val retailerId = FirebaseEventContext.StoreIdContext(event.retailer.id)
                        params.add(retailerId)

                        val retailerName = FirebaseEventContext.StoreNameContext(event.retailer.name)
                        params.add(retailerName)
                    }
                    is FlowEvent.RemoveCard -> {
                        action = R.string.analytics_action_remove_card

                        val retailerId = FirebaseEventContext.StoreIdContext(event.retailer.id)
                        params.add(retailerId)

                        val retailerName = FirebaseEventContext.StoreNameContext(event.retailer.name)
                        params.add(retailerName)
                    }
                    is FlowEvent.LinkRetailerFailed -> {
                        action = R.string.analytics_error_link_card_failed

                        val retailerId = FirebaseEventContext.StoreIdContext(event.retailer.id)
                        params.add(retailerId)

                        val retailerName = FirebaseEventContext.StoreNameContext(event.retailer.name)
                        params.add(retailerName)
                    }
                    is FlowEvent.FavoriteRetailer -> {
                        // FavoriteRetailer also returns early with no event logged.
                        return
                    }
                    is FlowEvent.FavoriteCancelled -> {
                        action = R.string.analytics_action_search_retailers
                    }
                    is FlowEvent.RetailerSearchOpened -> {
                        action = R.string.analytics_action_allow_nearby
                    }
                    is FlowEvent.LinkedRetailersRefreshed -> {
                        // no event
                        return
                    }
                    is FlowEvent.ActivateOfferTapped -> {
                        action = R.string.analytics_action_activate_offer_tapped

                        // OfferNameContext receives the whole offer rather than a name field. The
                        // id and rebate type are sent as separate parameters.
                        val offerNameDetail = FirebaseEventContext.OfferNameContext(event.offer)
                        params.add(offerNameDetail)

                        val offerIdDetail = FirebaseEventContext.OfferIdContext(event.offer.id)
                        params.add(offerIdDetail)

                        val rebateTypeDetail = FirebaseEventContext.RebateTypeContext(event.offer.type)
                        params.add(rebateTypeDetail)

                        // Snapshot for ActivateOfferCompleted, taken after this event's parameters
                        // are built.
                        previousLoginState = loginState
                    }
                    is FlowEvent.ActivateOfferCompleted -> {
                        action = R.string.analytics_action_activate_offer_completed

                        val offerNameDetail = FirebaseEventContext.OfferNameContext(event.offer)
                        params.add(offerNameDetail)

                        val offerIdDetail = FirebaseEventContext.OfferIdContext(event.offer.id)
                        params.add(offerIdDetail)

                        val rebateTypeDetail = FirebaseEventContext.RebateTypeContext(event.offer.type)
                        params.add(rebateTypeDetail)

                        // Uses the snapshot from the last ActivateOfferTapped, not the current
                        // loginState, following the same rule as the retailer flow.
                        val userStateAtSelection = FirebaseEventContext.UserStateAtSelectionContext(
                            previousLoginState == UserStateValues.LOGGED_IN
                        )
                        params.add(userStateAtSelection)
                    }
                    is FlowEvent.ViewCategory -> {
                        action = R.string.analytics_action_view_category

                        val categoryNameDetail = FirebaseEventContext.JumpCategoryContext(event.category)
                        params.add(categoryNameDetail)
                    }
                    is FlowEvent.CategoryDismissed -> {
                        action = R.string.analytics_action_search_offers
                    }
                    is FlowEvent.RetailerListDismissed -> {
                        action = R.string.analytics_action_list_item_added
                    }
                    is FlowEvent.ReceiptStarted -> {
                        action = R.string.analytics_action_list_item_checked
                    }
                    is FlowEvent.ReceiptCancelled -> {
                        action = R.string.analytics_action_list_item_removed
                    }
                    is FlowEvent.SubmitReceiptTapped -> {
                        action = R.string.analytics_action_receipt_tapped

                        val retailerId = FirebaseEventContext.StoreIdContext(event.retailer.id)
                        params.add(retailerId)

                        val retailerName = FirebaseEventContext.StoreNameContext(event.retailer.name)
                        params.add(retailerName)
                    }
                    is FlowEvent.SubmitReceiptChosen -> {
                        action = R.string.analytics_action_receipt_chosen

                        val receiptUploadTypeDetail = FirebaseEventContext.ReceiptUploadTypeContext(
                            when(event.uploadType) {
                                DataReporterReceiptUploadType.CAMERA -> ReceiptUploadTypeValues.CAMERA
                                DataReporterReceiptUploadType.LIBRARY -> ReceiptUploadTypeValues.LIBRARY
                            }
                        )

                        params.add(receiptUploadTypeDetail)
                    }
                    is FlowEvent.SubmitReceiptPhotos -> {
                        action = R.string.analytics_action_receipt_photos

                        // Three-way mapping of picture type. Like the upload type, it must cover
                        // every DataReporterReceiptPictureType value to compile.
                        val receiptPhotoTypeDetail = FirebaseEventContext.ReceiptPictureTypeContext(

                            when(event.pictureType) {
                                DataReporterReceiptPictureType.LIBRARY -> ReceiptPictureTypeValues.LIBRARY
                                DataReporterReceiptPictureType.MANUAL -> ReceiptPictureTypeValues.MANUAL
                                DataReporterReceiptPictureType.AUTO -> ReceiptPictureTypeValues.AUTO
                            }
                        )

                        params.add(receiptPhotoTypeDetail)
                    }
                    is FlowEvent.SubmitReceiptUpcMatched -> {
                        action = R.string.analytics_action_receipt_upc_matched

                        // The matched flag is passed to UpcStateContext as it stands.
                        val upcMatchedDetail = FirebaseEventContext.UpcStateContext(event.matched)
                        params.add(upcMatchedDetail)
                    }
                    is FlowEvent.SubmitReceiptCompleted -> {
                        action = R.string.analytics_action_receipt_completed

                        // The offer count from the event is passed to ReceiptOfferCountContext
                        // without change.
                        val receiptOffersDetail = FirebaseEventContext.ReceiptOfferCountContext(event.offerCount)
                        params.add(receiptOffersDetail)
                    }
                    is FlowEvent.ReceiptDismissed -> {
                        action = R.string.analytics_action_resubmit_receipt
                    }
                    is FlowEvent.ReceiptUploadFailed -> {
                        action = R.string.analytics_error_receipt_failed
                    }
                    is FlowEvent.OffersRefreshed -> {
                        // OffersRefreshed returns early as well, so it produces no analytics
                        // event.
                        return
                    }
                }

                // Uses the same debug key as the screen branch. Here the action label with a bell
                // prefix goes to ErrorToastObserver on the main thread, and it is shown only for
                // events that did not return early.
                val dbgValue = featureFlags.read<Boolean>(ConfigKey.DebugKey.FirebaseTrackingDebugKey)
                if (dbgValue) {
                    Observable.just("🔔 ${application.getString(action)}")
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ErrorToastObserver(this))
                }

                // The quotes are added only for the verbose log. The event name sent to Firebase
                // below is the unquoted string.
                val actionValue = "\"${application.getString(action)}\""

                // The params are joined with joinToString's default comma separator using each
                // context's toString. An empty list prints as a pair of quote characters so the
                // field is never blank.
                QLog.logVerbose(
                    "Firebase",
                    false,
                    "event" to actionValue,
                    "params" to params.joinToString().ifEmpty { "\"\"" }
                )

                // The resolved action string becomes the Firebase event name, and each context's
                // key and value go into the Bundle as a string. If two contexts share a key, the
                // later putString replaces the earlier one.
                analytics.logEvent(
                    application.getString(action),
                    Bundle().apply {
                        for (param in params) {
                            putString(param.key, param.value)
                        }
                    }
                )
            }
            is PushEvent -> {

            }
            is ErrorEvent -> {

            }
        }
    }
}
