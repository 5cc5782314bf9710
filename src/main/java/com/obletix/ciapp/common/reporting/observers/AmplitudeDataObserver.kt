/*
 * Sends app events to Amplitude analytics. Screen changes become named events with a screen-name
 * property, flow events become action events or user-property updates, and error events become
 * error events carrying the error message. The constructor initializes the Amplitude SDK with an
 * API key from ConfigReader, then on an io thread marks an already signed-in account as logged in.
 * onEvent picks a string-resource id for the event name for each event subtype and passes it, with
 * a property list, to trackEvent, which resolves the name and logs it; a null id means nothing is
 * sent. setUserState keeps the Amplitude user ID, the user-state user property and the loginState
 * field in step, and that field is copied at retailer-link and offer-activation taps so the
 * matching completion events can report whether the user was logged in at the tap.
 */
package com.obletix.ciapp.common.reporting.observers

import com.obletix.ciapp.common.firebase.VerifyEventSendByValues
import android.app.Application
import app.account.repository.AccountRepository2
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
import app.analytics.events.CountProperty
import app.analytics.events.EventProperty
import com.amplitude.api.Amplitude
import com.amplitude.api.Identify
import com.obletix.ciapp.R
import com.obletix.ciapp.common.logger.QLog
import com.obletix.ciapp.common.reporting.BrowserScreen
import com.obletix.ciapp.common.reporting.ErrorEvent
import org.json.JSONObject
import org.koin.core.context.KoinContextHandler
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * All Amplitude setup happens in the constructor, so events passed to onEvent are logged only
 * after an instance has been built. The Application is used both as the SDK context and to turn
 * string-resource ids into event names and screen names.
 */
class AmplitudeDataObserver (
    private val application: Application
): EventListener {
    /**
     * Resolved from Koin on first access, which happens in init. LazyThreadSafetyMode.NONE adds no
     * locking, so it relies on that first read happening on the constructing thread.
     */
    private val config by lazy(LazyThreadSafetyMode.NONE) { KoinContextHandler.get().get<ConfigReader>() }
    /**
     * Written by setUserState, which can run on an io-scheduler thread from the init subscription
     * as well as from onEvent. Volatile makes that write visible to the threads that read it when
     * snapshotting below.
     */
    @Volatile
    private var loginState = UserStateValues.LOGGED_OUT
    /**
     * Copy of loginState taken at ActivateOfferTapped and reported by ActivateOfferCompleted, so
     * the completion event reflects the state at the tap rather than at completion.
     */
    private var offerLoginState = UserStateValues.LOGGED_OUT
    /**
     * Copy of loginState taken at LinkRetailerTapped and reported by LinkRetailerCompleted. Both
     * snapshots are reset to LOGGED_OUT by VerifyRetry.
     */
    private var lastLoginState = UserStateValues.LOGGED_OUT

    init {
        // Must run before any other Amplitude call in this class. The null third argument starts
        // the SDK without a user ID, which setUserState supplies later. The cast throws
        // ClassCastException if the configured value is not a String.
        Amplitude.getInstance().initialize(
            application,
            config.read(ConfigKey.AmplitudeKey.AmplitudeApiKey) as String,
            null
        )
        // The delegate is read right away on the next line, so the repository is fetched from Koin
        // immediately rather than deferred.
        val accountRepository by lazy(LazyThreadSafetyMode.NONE) { KoinContextHandler.get().get<AccountRepository2>() }
        // take(1) handles only the current account. If the optional holds an account, its id
        // becomes the Amplitude user and the state becomes LOGGED_IN. An empty optional leaves the
        // default LOGGED_OUT and sets no user ID. subscribeOn moves the repository work off the
        // constructing thread.
        accountRepository.getUserAccountStream()
            .take(1L)
            .subscribeOn(Schedulers.io())
            .subscribe { optional ->
                optional.value?.let { account ->
                    setUserState(account.id, UserStateValues.LOGGED_IN)
                }
            }
    }

    /**
     * Dispatches on the event family. Each branch picks a nullable string-resource id for the
     * Amplitude event name plus optional properties; a null id means the event is dropped.
     * FlowEvent also updates the user ID and user properties before its action is tracked.
     * PushEvent is ignored.
     */
    override fun onEvent(event: Event) {
        when (event) {
            is RetailerLinkEvent -> {
                // The pair is (event-name resource, screen-name resource). Many screens share one
                // event name and are told apart by the screen-name property; for example Offers
                // and OfferSearch both log the offers event, with different screen names. Because
                // this when yields a value and has no else branch, it must stay exhaustive: a new
                // AppNavigator subtype will not compile until it is mapped here.
                val (eventNameResId, screenResId) = when (val screen = event.screen) {
                    is AppNavigator.Launch -> Pair(
                        R.string.analytics_screen_event_launch,
                        R.string.analytics_screen_launch
                    )

                    is AppNavigator.Login -> Pair(
                        R.string.analytics_screen_event_signup,
                        R.string.analytics_screen_login
                    )

                    is AppNavigator.Register -> Pair(
                        R.string.analytics_screen_event_signup,
                        R.string.analytics_screen_register
                    )

                    is AppNavigator.ForgotPassword -> Pair(
                        R.string.analytics_screen_event_signup,
                        R.string.analytics_screen_forgot_password
                    )

                    is AppNavigator.PermissionRequest -> {
                        // Both permission types log the same permission event name. Only the
                        // screen-name property says whether the notification or the location
                        // prompt was shown.
                        when (screen.type) {
                            is PermissionRequestType.Notification -> Pair(
                                R.string.analytics_screen_event_permission,
                                R.string.analytics_screen_notification_permission
                            )

                            is PermissionRequestType.Location -> Pair(
                                R.string.analytics_screen_event_permission,
                                R.string.analytics_screen_location_permission
                            )
                        }
                    }

                    is AppNavigator.Default -> Pair(
                        R.string.analytics_screen_event_signup,
                        R.string.analytics_screen_welcome
                    )

                    is AppNavigator.Offers -> Pair(
                        R.string.analytics_screen_event_offers,
                        R.string.analytics_screen_offers
                    )

                    is AppNavigator.OfferDetail -> Pair(
                        R.string.analytics_screen_event_offers,
                        R.string.analytics_screen_offer_detail
                    )

                    is AppNavigator.OfferSearch -> Pair(
                        R.string.analytics_screen_event_offers,
                        R.string.analytics_screen_offer_search
                    )

                    is AppNavigator.OfferCategory -> Pair(
                        R.string.analytics_screen_event_offers,
                        R.string.analytics_screen_offer_category
                    )

                    is AppNavigator.ShoppingList -> Pair(
                        R.string.analytics_screen_event_shopping,
                        R.string.analytics_screen_shopping_list
                    )

                    is AppNavigator.ShoppingListDetail -> Pair(
                        R.string.analytics_screen_event_shopping,
                        R.string.analytics_screen_shopping_list_detail
                    )

                    is AppNavigator.Retailers -> Pair(
                        R.string.analytics_screen_event_redeem,
                        R.string.analytics_screen_retailers
                    )

                    is AppNavigator.LinkCard -> Pair(
                        R.string.analytics_screen_event_redeem,
                        R.string.analytics_screen_link_card
                    )

                    is AppNavigator.Profile -> Pair(
                        R.string.analytics_screen_event_account,
                        R.string.analytics_screen_profile
                    )

                    is AppNavigator.About -> Pair(
                        R.string.analytics_screen_event_account,
                        R.string.analytics_screen_about
                    )

                    is AppNavigator.AccountDetail -> Pair(
                        R.string.analytics_screen_event_account,
                        R.string.analytics_screen_account_detail
                    )

                    is AppNavigator.Help -> Pair(
                        R.string.analytics_screen_event_account,
                        R.string.analytics_screen_help
                    )

                    is AppNavigator.AccountInfo -> Pair(
                        R.string.analytics_screen_event_account,
                        R.string.analytics_screen_account_info
                    )

                    is AppNavigator.VerifyAccount -> Pair(
                        R.string.analytics_screen_event_verification,
                        R.string.analytics_screen_verify_account
                    )

                    is AppNavigator.VerifyAccountCode -> Pair(
                        R.string.analytics_screen_event_verification,
                        R.string.analytics_screen_verify_account_code
                    )

                    is AppNavigator.LinkPayPal -> Pair(
                        R.string.analytics_screen_event_account,
                        R.string.analytics_screen_link_paypal
                    )

                    is AppNavigator.UnlinkPayPal -> Pair(
                        R.string.analytics_screen_event_account,
                        R.string.analytics_screen_unlink_paypal
                    )

                    is AppNavigator.AccountPassword -> Pair(
                        R.string.analytics_screen_event_account,
                        R.string.analytics_screen_account_password
                    )

                    is AppNavigator.AccountZipcode -> Pair(
                        R.string.analytics_screen_event_account,
                        R.string.analytics_screen_account_zipcode
                    )

                    is AppNavigator.PayoutStatus -> Pair(
                        R.string.analytics_screen_event_history,
                        R.string.analytics_screen_payout_status
                    )
                    is AppNavigator.ActivationHistory -> Pair(
                        R.string.analytics_screen_event_history,
                        R.string.analytics_screen_activation_history
                    )
                    is AppNavigator.ShoppingHistory -> Pair(
                        R.string.analytics_screen_event_history,
                        R.string.analytics_screen_shopping_history
                    )
                    is AppNavigator.ShoppingHistoryDetail -> {
                        // Each shopping-history kind gets its own screen name under the shared
                        // history event. Like the outer when, this must cover every kind to
                        // compile.
                        when (screen.kind) {
                            is ShoppingHistoryKind.LoyaltyTrip ->
                                Pair(
                                    R.string.analytics_screen_event_history,
                                    R.string.analytics_screen_shopping_history_loyalty_trip
                                )
                            is ShoppingHistoryKind.ReceiptTrip ->
                                Pair(
                                    R.string.analytics_screen_event_history,
                                    R.string.analytics_screen_shopping_history_receipt_trip
                                )
                            is ShoppingHistoryKind.Receipt ->
                                Pair(
                                    R.string.analytics_screen_event_history,
                                    R.string.analytics_screen_shopping_history_receipt
                                )
                        }
                    }

                    is AppNavigator.Browser -> {
                        // Only the in-app pages listed first are tracked, all under the account
                        // event name. The remaining browser destinations yield (null, null), so
                        // nothing is logged for them, the same as for NoScreen.
                        when (screen.screen) {
                            is BrowserScreen.TutorialStart -> Pair(
                                R.string.analytics_screen_event_account,
                                R.string.analytics_screen_tutorial_start
                            )
                            is BrowserScreen.FAQ -> Pair(
                                R.string.analytics_screen_event_account,
                                R.string.analytics_screen_faq
                            )

                            is BrowserScreen.ContactUs -> Pair(
                                R.string.analytics_screen_event_account,
                                R.string.analytics_screen_contact_us
                            )

                            is BrowserScreen.TermsOfUse -> Pair(
                                R.string.analytics_screen_event_account,
                                R.string.analytics_screen_terms_of_use
                            )

                            is BrowserScreen.PrivacyPolicy -> Pair(
                                R.string.analytics_screen_event_account,
                                R.string.analytics_screen_privacy_policy
                            )

                            is BrowserScreen.DontSellInfo -> Pair(
                                R.string.analytics_screen_event_account,
                                R.string.analytics_screen_dont_sell_info
                            )

                            is BrowserScreen.Apple,
                            is BrowserScreen.StoreCoupons,
                            is BrowserScreen.CouponCodes,
                            is BrowserScreen.BrandPages,
                            is BrowserScreen.Custom -> Pair(
                                null,
                                null
                            )
                        }
                    }

                    is AppNavigator.NoScreen -> Pair(
                        null,
                        null
                    )
                }
                // Logs the resolved screen name, or "not tracked" when the screen resource is
                // null.
                QLog.logDebug("Firebase") {
                    "set currentScreen: ${screenResId?.let { application.getString(it) } ?: "not tracked"}"
                }
                // An event is sent only when an event-name resource exists. A null event name
                // suppresses the event even if a screen name was resolved.
                eventNameResId?.let {
                    val eventProperties = mutableListOf<EventProperty>()
                    // The screen-name property is added only when a screen resource exists, so the
                    // event can be sent with an empty list. trackEvent then logs it without
                    // properties.
                    screenResId?.let {
                        val screenName = application.getString(it)
                        eventProperties += EventProperty.ScreenNameProperty(screenName)
                    }
                    // Here it refers to the outer eventNameResId, because the inner screenResId
                    // lambda's it went out of scope with its closing brace.
                    trackEvent(it, eventProperties)
                }
            }
            is FlowEvent -> {
                // Side effects run before the action event is chosen and tracked below. This way a
                // LoginCompleted or RegisterCompleted action is logged after the Amplitude user ID
                // has already been switched to the new account.
                when (event) {
                    is FlowEvent.LoginCompleted -> {
                        setUserState(event.userAccount.id, UserStateValues.LOGGED_IN)
                    }
                    is FlowEvent.RegisterCompleted -> {
                        setUserState(event.userAccount.id, UserStateValues.LOGGED_IN)
                    }
                    is FlowEvent.VerifyRetry -> {
                        // VerifyRetry is treated as a logout. The user ID becomes the literal
                        // "none", and both tap snapshots are cleared, so a later completion event
                        // reports logged out until a new tap copies the state again.
                        setUserState("none", UserStateValues.LOGGED_OUT)
                        offerLoginState = UserStateValues.LOGGED_OUT
                        lastLoginState = UserStateValues.LOGGED_OUT
                    }
                    is FlowEvent.LinkedRetailersRefreshed -> {
                        // Sets three user properties in one Identify. For example, 2 card stores
                        // and 3 receipt stores give CardCount 2, ReceiptStoreCount 3 and
                        // GroceryStoreCount 5. The grocery count is a plain sum of list sizes, so
                        // a store present in both lists is counted twice.
                        val identify = Identify()
                        CountProperty.CardCountProperty(event.cardStoreNames.size)
                            .also { property ->
                                identify.set(property.key, property.value)
                            }
                        CountProperty.ReceiptStoreCountProperty(event.receiptStoreNames.size)
                            .also { property ->
                                identify.set(property.key, property.value)
                            }
                        CountProperty.GroceryStoreCountProperty(event.cardStoreNames.size +
                                 event.receiptStoreNames.size)
                            .also { property ->
                                identify.set(property.key, property.value)
                            }
                        // One identify call sends all three counts together. This event has no
                        // action of its own, since the second when maps it to null.
                        Amplitude.getInstance().identify(identify)
                    }
                    else -> {}
                }
                // Each FlowEvent branch below must assign this val. Because it is read after the
                // when, the compiler requires the when to cover every FlowEvent subtype, so a new
                // subtype fails to compile until it is given an action or an explicit null.
                val eventActionResId: Int?
                val eventProperties = mutableListOf<EventProperty>()
                when (event) {
                    is FlowEvent.RegisterStarted -> {
                        eventActionResId = R.string.analytics_action_register_started
                        // Before registration finishes the signup type comes from the chosen
                        // register type. At completion (below) it comes from the account's
                        // authentication type.
                        eventProperties += EventProperty.SignupTypeProperty(
                            LoginTypeValues.fromRegisterType(event.loginRegisterType)
                        )
                    }
                    is FlowEvent.LoginCompleted -> {
                        eventActionResId = R.string.analytics_action_login
                    }
                    is FlowEvent.RegisterCompleted -> {
                        eventActionResId = R.string.analytics_action_register_completed
                        // Uses the authentication type stored on the created account, so the
                        // completed event reports how the account was actually authenticated.
                        eventProperties += EventProperty.SignupTypeProperty(
                            LoginTypeValues.fromAuthenticationType(event.userAccount.authenticationType)
                        )
                    }
                    is FlowEvent.VerifyRetry -> {
                        eventActionResId = R.string.analytics_action_logout
                    }
                    is FlowEvent.RegisterAbandoned -> {
                        eventActionResId = R.string.analytics_action_register_abandoned
                        eventProperties += EventProperty.SignupTypeProperty(
                            LoginTypeValues.fromRegisterType(event.loginRegisterType)
                        )
                    }
                    is FlowEvent.AccountDismissed -> {
                        eventActionResId = R.string.analytics_error_registration_failed
                    }
                    is FlowEvent.PhoneVerifyCancelled -> {
                        eventActionResId = R.string.analytics_action_verify_tapped
                    }
                    is FlowEvent.VerifyPhoneTapped -> {
                        eventActionResId = R.string.analytics_action_verify_phone_tapped
                        eventProperties += EventProperty.CodeTypeProperty(
                            VerifyEventSendByValues.fromSendBy(event.sendBy)
                        )
                    }
                    is FlowEvent.VerifyCodeTapped -> {
                        eventActionResId = R.string.analytics_action_verify_code_tapped
                        eventProperties += EventProperty.CodeTypeProperty(
                            VerifyEventSendByValues.fromSendBy(event.sendBy)
                        )
                    }
                    is FlowEvent.VerifyCompleted -> {
                        eventActionResId = R.string.analytics_action_verify_completed
                        eventProperties += EventProperty.CodeTypeProperty(
                            VerifyEventSendByValues.fromSendBy(event.sendBy)
                        )
                    }
                    is FlowEvent.VerifyTryAgain -> {
                        // no report exists for this event
                        eventActionResId = null
                    }
                    is FlowEvent.LocationPermission -> {
                        // context.ordinal depends on the declaration order of the context enum.
                        // Reordering its constants changes which contexts receive the property
                        // below.
                        eventActionResId = R.string.analytics_action_location_permission
                        // only the first two permission contexts carry a context property
                        if (event.context.ordinal == 0 || event.context.ordinal == 1) {
                            eventProperties += EventProperty.PermissionContextProperty(
                                PermissionEventContextValues.fromPermissionContext(event.context)
                            )
                        }
                    }
                    is FlowEvent.LinkPayPalTapped -> {
                        eventActionResId = R.string.analytics_action_link_paypal_tapped
                        // The same PayPal context conversion is used for the tapped, later and
                        // completed events, so all three carry a comparable PaypalType value.
                        eventProperties += EventProperty.PaypalTypeProperty(
                            PayPalEventContextValues.fromContext(event.context)
                        )
                    }
                    is FlowEvent.LinkPayPalLater -> {
                        eventActionResId = R.string.analytics_action_link_paypal_later
                        eventProperties += EventProperty.PaypalTypeProperty(
                            PayPalEventContextValues.fromContext(event.context)
                        )
                    }
                    is FlowEvent.LinkPayPalCompleted -> {
                        eventActionResId = R.string.analytics_action_link_paypal_completed
                        eventProperties += EventProperty.PaypalTypeProperty(
                            PayPalEventContextValues.fromContext(event.context)
                        )
                    }
                    is FlowEvent.LocationRequested -> {
                        eventActionResId = R.string.analytics_action_nav_coupons
                    }
                    is FlowEvent.LocationSkipped -> {
                        eventActionResId = R.string.analytics_action_nav_codes
                    }
                    is FlowEvent.LocationDenied -> {
                        eventActionResId = R.string.analytics_action_nav_brands
                    }
                    is FlowEvent.LinkRetailerTapped -> {
                        eventActionResId = R.string.analytics_action_link_retailer_tapped
                        // Retailer events carry both the store id and name. The keys come from the
                        // EventProperty subclasses, so id and name land under separate JSON keys.
                        eventProperties += EventProperty.StoreIdProperty(event.retailer.id)
                        eventProperties += EventProperty.StoreNameProperty(event.retailer.name)
                        // Snapshot for LinkRetailerCompleted. If the user is logged out at the tap
                        // and logs in before completing, the completion still reports false.
                        lastLoginState = loginState
                    }
                    is FlowEvent.LinkCardNumber -> {
                        eventActionResId = R.string.analytics_action_link_card_number
                        eventProperties += EventProperty.StoreIdProperty(event.retailer.id)
                        eventProperties += EventProperty.StoreNameProperty(event.retailer.name)
                    }
                    is FlowEvent.LinkRetailerCompleted -> {
                        eventActionResId = R.string.analytics_action_link_retailer_completed
                        eventProperties += EventProperty.StoreIdProperty(event.retailer.id)
                        eventProperties += EventProperty.StoreNameProperty(event.retailer.name)
                        // Reports the state copied at the most recent LinkRetailerTapped, not the
                        // current loginState. With no tap since construction or since VerifyRetry,
                        // it reports false.
                        eventProperties += EventProperty.UserStateSelectionProperty(lastLoginState == UserStateValues.LOGGED_IN)
                    }
                    is FlowEvent.LinkCardLater -> {
                        eventActionResId = R.string.analytics_action_link_card_later
                        eventProperties += EventProperty.StoreIdProperty(event.retailer.id)
                        eventProperties += EventProperty.StoreNameProperty(event.retailer.name)
                    }
                    is FlowEvent.RemoveCard -> {
                        eventActionResId = R.string.analytics_action_remove_card
                        eventProperties += EventProperty.StoreIdProperty(event.retailer.id)
                        eventProperties += EventProperty.StoreNameProperty(event.retailer.name)
                    }
                    is FlowEvent.LinkRetailerFailed -> {
                        eventActionResId = R.string.analytics_error_link_card_failed
                        eventProperties += EventProperty.StoreIdProperty(event.retailer.id)
                        eventProperties += EventProperty.StoreNameProperty(event.retailer.name)
                    }
                    is FlowEvent.FavoriteRetailer -> {
                        // no report exists for this event
                        eventActionResId = null
                    }
                    is FlowEvent.RetailerSearchOpened -> {
                        eventActionResId = R.string.analytics_action_search_retailers
                    }
                    is FlowEvent.ReceiptStarted -> {
                        eventActionResId = R.string.analytics_action_allow_nearby
                    }
                    is FlowEvent.LinkedRetailersRefreshed -> {
                        // This event only updates the user properties set in the first when; no
                        // action event is logged.
                        eventActionResId = null
                    }
                    is FlowEvent.ActivateOfferTapped -> {
                        eventActionResId = R.string.analytics_action_activate_offer_tapped
                        // The name property receives the whole offer object, while the id and
                        // rebate type are passed as separate fields.
                        eventProperties += EventProperty.OfferNameProperty(event.offer)
                        eventProperties += EventProperty.OfferIdProperty(event.offer.id)
                        eventProperties += EventProperty.RebateTypeProperty(event.offer.type)
                        // Snapshot for ActivateOfferCompleted. It works the same way as the
                        // retailer snapshot: the state at the tap is what completion reports.
                        offerLoginState = loginState
                    }
                    is FlowEvent.ActivateOfferCompleted -> {
                        eventActionResId = R.string.analytics_action_activate_offer_completed
                        eventProperties += EventProperty.OfferNameProperty(event.offer)
                        eventProperties += EventProperty.OfferIdProperty(event.offer.id)
                        eventProperties += EventProperty.RebateTypeProperty(event.offer.type)
                        // Compares the snapshot from the most recent ActivateOfferTapped. It stays
                        // false after VerifyRetry until another tap copies a logged-in state.
                        eventProperties += EventProperty.UserStateSelectionProperty(offerLoginState == UserStateValues.LOGGED_IN)
                    }
                    is FlowEvent.ViewCategory -> {
                        eventActionResId = R.string.analytics_action_view_category
                        eventProperties += EventProperty.JumpCategoryProperty(event.category)
                    }
                    is FlowEvent.CategoryDismissed -> {
                        eventActionResId = R.string.analytics_action_search_offers
                    }
                    is FlowEvent.RetailerListDismissed -> {
                        eventActionResId = R.string.analytics_action_list_item_added
                    }
                    is FlowEvent.FavoriteCancelled -> {
                        eventActionResId = R.string.analytics_action_list_item_checked
                    }
                    is FlowEvent.ReceiptCancelled -> {
                        eventActionResId = R.string.analytics_action_list_item_removed
                    }
                    is FlowEvent.SubmitReceiptTapped -> {
                        eventActionResId = R.string.analytics_action_receipt_tapped
                        eventProperties += EventProperty.StoreIdProperty(event.retailer.id)
                        eventProperties += EventProperty.StoreNameProperty(event.retailer.name)
                    }
                    is FlowEvent.SubmitReceiptChosen -> {
                        eventActionResId = R.string.analytics_action_receipt_chosen
                        // The upload type is converted to its reporting value before it becomes a
                        // property.
                        eventProperties += EventProperty.ReceiptUploadTypeProperty(
                            ReceiptUploadTypeValues.fromUploadType(event.uploadType)
                        )
                    }
                    is FlowEvent.SubmitReceiptPhotos -> {
                        eventActionResId = R.string.analytics_action_receipt_photos
                        eventProperties += EventProperty.ReceiptPictureTypeProperty(
                            ReceiptPictureTypeValues.fromPictureType(event.pictureType)
                        )
                    }
                    is FlowEvent.SubmitReceiptUpcMatched -> {
                        eventActionResId = R.string.analytics_action_receipt_upc_matched
                        // The matched flag is sent as the UPC state property as-is.
                        eventProperties += EventProperty.UpcStateProperty(event.matched)
                    }
                    is FlowEvent.SubmitReceiptCompleted -> {
                        eventActionResId = R.string.analytics_action_receipt_completed
                        // The offer count from the completed receipt becomes the receipt
                        // offer-count property.
                        eventProperties += EventProperty.ReceiptOfferCountProperty(event.offerCount)
                    }
                    is FlowEvent.ReceiptDismissed -> {
                        eventActionResId = R.string.analytics_action_resubmit_receipt
                    }
                    is FlowEvent.ReceiptUploadFailed -> {
                        eventActionResId = R.string.analytics_error_receipt_failed
                    }
                    is FlowEvent.OffersRefreshed -> {
                        // Offer refreshes produce no Amplitude event.
                        eventActionResId = null
                    }
                }
                // The same null check as for screens: only a resolved action id reaches
                // trackEvent, and the property list may be empty.
                eventActionResId?.let { actionResId ->
                    trackEvent(actionResId, eventProperties)
                }
            }
            is PushEvent -> {
                // do nothing here
            }
            is ErrorEvent -> {
                // Error events follow the same pattern as flow events. This val must be assigned
                // in every branch, so the when has to cover every ErrorEvent subtype.
                val eventActionResId: Int?
                val eventProperties = mutableListOf<EventProperty>()
                when (event) {
                    is ErrorEvent.ActivationError -> {
                        eventActionResId = R.string.analytics_error_activation
                        // listOfNotNull drops the property when the error has no message. The
                        // event is then logged without properties through trackEvent's empty-list
                        // branch.
                        eventProperties += listOfNotNull(
                            event.error.message?.let { message ->
                                EventProperty.ErrorDetailProperty(message)
                            }
                        )
                    }
                    is ErrorEvent.DeserializationError -> {
                        eventActionResId = R.string.analytics_error_deserialization
                        eventProperties += listOfNotNull(
                            event.error.message?.let { message ->
                                EventProperty.ErrorDetailProperty(message)
                            }
                        )
                    }
                    is ErrorEvent.M2ServerError -> {
                        eventActionResId = R.string.analytics_error_server
                        eventProperties += listOfNotNull(
                            event.error.message?.let { message ->
                                EventProperty.ErrorDetailProperty(message)
                            }
                        )
                    }
                    is ErrorEvent.GooglePlayServicesApiCheckFailed -> {
                        // The result is sent through toString, so this property is always present,
                        // unlike the message-based ones.
                        eventActionResId = R.string.analytics_error_google_api_check_failed
                        event.result.let { result ->
                            EventProperty.ErrorDetailProperty(result.toString())
                        }.also { eventProperties += it }
                    }
                    is ErrorEvent.UnhandledRxError,
                    is ErrorEvent.UnhandledDatabaseError,
                    is ErrorEvent.BrowserError,
                    is ErrorEvent.NetworkCallError -> {
                        // These four error kinds share one event name, so in Amplitude they can be
                        // told apart only by the message text, when there is one.
                        eventActionResId = R.string.analytics_error_unhandled
                        eventProperties += listOfNotNull(
                            event.throwable.message?.let { message ->
                                EventProperty.ErrorDetailProperty(message)
                            }
                        )
                    }
                    is ErrorEvent.MigrationError,
                    is ErrorEvent.GoogleAdClientError -> {
                        // Migration and ad-client errors are not sent to Amplitude.
                        eventActionResId = null
                    }
                }
                eventActionResId?.let { actionResId ->
                    trackEvent(actionResId, eventProperties)
                }
            }
        }
    }

    /**
     * Resolves the string resource to the Amplitude event name and logs it, with a JSON property
     * object only when properties exist.
     */
    private fun trackEvent(
        eventActionResId: Int,
        eventProperties: List<EventProperty>
    ) {
        // An empty list is logged with the event name alone rather than with an empty JSON object.
        if (eventProperties.isEmpty()) {
            Amplitude.getInstance().logEvent(application.getString(eventActionResId))
        } else {
            // Each property's key and value are put into one JSONObject in list order.
            // JSONObject.put replaces an existing key, so if two properties share a key, the later
            // one wins.
            JSONObject().apply {
                eventProperties.forEach { property ->
                    put(property.key, property.value)
                }
            }.also { properties ->
                Amplitude.getInstance().logEvent(application.getString(eventActionResId), properties)
            }
        }
    }
    /**
     * Keeps three things aligned: the Amplitude user ID, the user-state user property, and the
     * loginState field that the tap snapshots copy. The parameter shadows the field, so the last
     * step assigns it through this.
     */
    private fun setUserState(userId: String, loginState: UserStateValues) {
        // Changing the user ID applies to events logged after this call, which is why FlowEvent
        // side effects run before the matching action is tracked.
        Amplitude.getInstance().setUserId(userId)
        // The user state is sent as a user property through a single-field Identify, separate from
        // the store counts set elsewhere.
        CountProperty.UserStateProperty(loginState).also { property ->
            Amplitude.getInstance().identify(
                Identify().set(property.key, property.value)
            )
        }
        // Updated last, after the Amplitude calls. Until this line runs, a snapshot taken on
        // another thread would still see the previous state.
        this.loginState = loginState
    }
}
