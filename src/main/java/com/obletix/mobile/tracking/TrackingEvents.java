/*
 * Defines the tracking event names as public static final String constants, grouped by app area:
 * registration and login, coupons, card-linked offers, lists, settings, favorites, history,
 * search, location and savings cards. The class has no methods or state; code that needs an event
 * name reads one of these constants. Each field is a static final String set from a literal, so
 * the Java compiler copies the value into every class that uses it. A changed value therefore
 * takes effect in a using class only after that class is compiled again.
 */
package com.obletix.mobile.tracking;

/**
 * Some common tracking event names and other tracking values.
 */
public class TrackingEvents
{
    // Common values for track events that track a specific view
    public static final String SHOWED_VIEW                      = "ShowedView";
    /**
     * Anything that compares event names sees the string value, not the constant name, and the two
     * often differ in this class, so check the value before matching on it.
     */
    public static final String TERMS_ACCEPTED                   = "TermsAccepted";

    /**
     * These list sharing values keep the ListSharing prefix of their constant names, so they can
     * be picked out together by that prefix.
     */
    public static final String LIST_SHARING_MANUAL_SYNC_SELECTED   = "ListSharingManualSyncSelected";
    public static final String LIST_SHARING_RESET_SELECTED          = "ListSharingResetSelected";
    public static final String LIST_SHARING_DELETE_USER             = "ListSharingDeleteUser";
    public static final String LIST_SHARING_INVITATION_RECEIVED     = "ListSharingInvitationReceived";
    public static final String LIST_SHARING_PARTICIPANT_BOOTED      = "ListSharingParticipantBooted";
    public static final String LIST_SHARING_INVITE_RESPONDED_TO     = "ListSharingInviteRespondedTo";
    public static final String LIST_SHARING_INVITE_SENT             = "ListSharingInviteSent";
    /**
     * The value is much shorter than the constant name and ends in ResetNullDeviceId, so searching
     * for the spelled-out constant name as text does not find it.
     */
    public static final String LIST_SHARING_PARTICIPANT_RESET_BECAUSE_OF_NULL_DEVICE_ID = "ListSharingParticipantResetNullDeviceId";
    public static final String LOGIN_FAILED                     = "LoginFailed";
    public static final String REGISTER_FAILED                  = "RegisterFailed";

    public static final String COUPON_TAPPED                    = "CouponTapped";
    /**
     * The value is RegisterViewTermsSelected, not a spelled-out form of the constant name.
     */
    public static final String REGISTER_VIEWED_TERMS_OF_SERVICE = "RegisterViewTermsSelected";
    public static final String REGISTER_NEXT_SELECTED           = "RegisterNextSelected";
    public static final String REGISTER_SUCCEEDED               = "RegisterSucceeded";
    public static final String REGISTER_SUPER_SAVER_SWITCH_CHANGED  = "RegisterSuperSaverSwitchChanged";
    public static final String STORE_PICKER_TAPPED              = "StorePickerTapped";
    public static final String STORE_SELECTION_CHANGED          = "StoreSelectionChanged";
    public static final String LOGIN_SUCCEEDED                  = "LoginSucceeded";
    public static final String LOGIN_FORGOT_PASSWORD_SELECTED   = "LoginForgotPasswordSelected";
    /**
     * The value ends in ReminderSent although the constant name says EMAIL_SENT.
     */
    public static final String LOGIN_FORGOT_PASSWORD_EMAIL_SENT = "LoginForgotPasswordReminderSent";
    public static final String APP_ENTERED_FOREGROUND           = "AppEnteredForeground";
    public static final String APP_ENTERED_BACKGROUND           = "AppEnteredBackground";
    public static final String APP_STARTED                      = "AppStarted";
    public static final String APP_ENDED                        = "AppEnded";

    // Coupon Carousel
    public static final String COUPON_CAROUSEL_CLIPPED_COUPON                 = "CouponCarouselClippedCoupon";
    public static final String COUPON_CAROUSEL_UNCLIPPED_COUPON               = "CouponCarouselUnclippedCoupon";

    // Coupon Gallery
    public static final String COUPON_DETAILS_VIEWED                          = "CouponGalleryViewedCouponDetails";
    /**
     * The detail-screen events use the CouponDetails prefix in their values, while
     * COUPON_DETAILS_VIEWED above uses CouponGallery.
     */
    public static final String COUPON_DETAILS_CLIPPED_COUPON                  = "CouponDetailsClippedCoupon";
    public static final String COUPON_DETAIL_ADDED_TO_CARD                    = "CouponDetailsCouponAddedToCard";
    /**
     * COUPON_CLIPPED, COUPON_UNCLIPPED and COUPON_ADDED_TO_CARD carry a CouponGallery prefix in
     * their values that their constant names do not have.
     */
    public static final String COUPON_CLIPPED                                 = "CouponGalleryClippedCoupon";
    public static final String COUPON_UNCLIPPED                               = "CouponGalleryUnclippedCoupon";
    public static final String COUPON_ADDED_TO_CARD                           = "CouponGalleryCouponAddedToCard";
    /**
     * A count is named here only by the event string; this class holds no number alongside it.
     */
    public static final String COUPON_SEARCH_RESULT_COUNT                     = "CouponSearchResultCount";
    public static final String COUPON_ITEM_SEARCH_CLIPPED_COUPON              = "CouponItemSearchClippedCoupon";
    /**
     * The coupon code events share the CouponCode prefix in both constant name and value.
     */
    public static final String COUPON_CODE_GET_CODE_SELECTED                  = "CouponCodeGetCodeSelected";
    public static final String COUPON_CODE_STORE_RESULT_SELECTED              = "CouponCodeStoreResultSelected";
    public static final String COUPON_CODE_OFFER_IMAGE_SHOWN                  = "CouponCodeOfferImageShown";
    public static final String COUPON_CODE_IN_STORE_OFFERS_SELECTED           = "CouponCodeInStoreOffersSelected";
    public static final String COUPON_CODE_TAP_TO_SAVE_SELECTED               = "CouponCodeTapToSaveSelected";
    public static final String COUPON_CODE_USE_OFFER_SELECTED                 = "CouponCodeUseOfferSelected";

    /**
     * Unlike the three gallery constants above, these keep the CouponGallery prefix in both
     * constant name and value.
     */
    public static final String COUPON_GALLERY_SORTED                          = "CouponGallerySorted";
    public static final String COUPON_GALLERY_CLIPPED_RECOMMENDED_COUPON      = "CouponGalleryClippedRecommendedCoupon";
    public static final String COUPON_GALLERY_CLIPPED_SEARCHED_COUPON         = "CouponGalleryClippedSearchedCoupon";
    public static final String COUPON_GALLERY_SEARCHED_COUPON_ADDED_TO_CARD   = "CouponGallerySearchedCouponAddedToCard";

    // CardLinked
    public static final String CARDLINKED_LOGIN_SUCCEEDED               = "CardLinkedLoginSucceeded";
    public static final String CARDLINKED_LOGIN_FAILED                  = "CardLinkedLoginFailed";
    public static final String CARDLINKED_CARD_ADDED                    = "CardLinkedCardAdded";
    public static final String CARDLINKED_CARD_REMOVED                  = "CardLinkedCardRemoved";
    /**
     * The constant name has a double underscore, but its value, CardLinkedCardAddFailed, has the
     * same form as the other card-linked failure values.
     */
    public static final String CARDLINKED_CARD__ADD_FAILED              = "CardLinkedCardAddFailed";
    public static final String CARDLINKED_CARD_REMOVE_FAILED            = "CardLinkedCardRemoveFailed";
    public static final String CARDLINKED_OFFER_ACTIVATE_INITIATED      = "CardLinkedOfferActivateInitiated";
    public static final String CARDLINKED_OFFER_ACTIVATE_COMPLETED      = "CardLinkedOfferActivateCompleted";
    public static final String CARDLINKED_OFFER_ACTIVATE_FAILED         = "CardLinkedOfferActivateFailed";
    /**
     * The value CardLinkedGalleryViewedCouponDetails has the same shape as the CouponGallery value
     * of COUPON_DETAILS_VIEWED, with CardLinked in place of Coupon.
     */
    public static final String CARDLINKED_DETAILS_VIEWED                = "CardLinkedGalleryViewedCouponDetails";
    public static final String CARDLINKED_OFFER_SHARED                  = "CardLinkedOfferShared";


    /**
     * The value adds the word Was, LocalOfferWasDisplayedInDetailView, which the constant name
     * leaves out.
     */
    public static final String LOCAL_OFFER_DISPLAYED_IN_DETAIL_VIEW   = "LocalOfferWasDisplayedInDetailView";

    // Coupon Cart
    public static final String COUPON_CART_UNCLIPPED_WITH_LONG_PRESS = "CouponCartUnclippedWithLongPress";
    /**
     * The value is CouponsEmailed, without the CouponCart prefix of the constant name.
     */
    public static final String COUPON_CART_EMAILED = "CouponsEmailed";

    // Lists
    public static final String ITEM_CLEARED_FOR_ADD     = "ItemClearedForAdd";
    public static final String ITEM_MARKED_FOR_ADD      = "ItemMarkedForAdd";
    public static final String ITEM_DETAILS_EDITED_QUANTITY = "ItemDetailsEditedQuantity";
    /**
     * The word order differs from the quantity event above: ItemDetailsWeightEdited here against
     * ItemDetailsEditedQuantity there.
     */
    public static final String ITEM_DETAILS_EDITED_WEIGHT   = "ItemDetailsWeightEdited";
    /**
     * The value is ItemDetailsSwitchedToQuantity; match on this value rather than on the letters
     * of the constant name.
     */
    public static final String ITEM_DETAILS_SWITCHED_TO_QUANITY = "ItemDetailsSwitchedToQuantity";
    public static final String ITEM_DETAILS_SWITCHED_TO_WEIGHT  = "ItemDetailsSwitchedToWeight";
    public static final String ITEM_DETAILS_NOTE_CLEARED = "ItemDetailsNoteCleared";
    public static final String ITEM_DETAILS_NOTE_EDITED = "ItemDetailsNoteEdited";
    public static final String ITEM_DETAILS_DESC_CLEARED = "ItemDetailsDescCleared";
    public static final String ITEM_DETAILS_DESC_EDITED = "ItemDetailsDescEdited";
    public static final String ITEM_DETAILS_STORE_CLEARED = "ItemDetailsStoreCleared";
    /**
     * The value ItemDetailsClearedPackage puts the verb before the noun, the reverse of the
     * neighboring ItemDetails...Cleared values.
     */
    public static final String ITEM_DETAILS_PACKAGE_CLEARED = "ItemDetailsClearedPackage";
    public static final String ITEM_DETAILS_PRICE_CLEARED = "ItemDetailsPriceCleared";
    /**
     * The value uses Picked where the constant name says SELECTED.
     */
    public static final String ITEM_DETAILS_STORE_SELECTED = "ItemDetailsStorePicked";
    public static final String ITEM_DETAILS_PACKAGE_SELECTED = "ItemDetailsSelectedPackage";
    public static final String ITEM_DETAILS_ATTRIBUTE_VALUE_SELECTED = "ItemDetailsSelectedAttributeValue";
    public static final String ITEM_DETAILS_ATTRIBUTE_VALUE_CLEARED = "ItemDetailsClearedAttributeValue";
    public static final String ITEM_DETAILS_PRICE_EDITED = "ItemDetailsPriceEdited";
    public static final String LIST_CHECKED_OUT = "ListCheckedOut";
    public static final String LIST_EMAILED = "ListEmailed";
    public static final String LIST_ITEM_CHECKED_OFF = "ListItemCheckedOff";
    public static final String LIST_ITEM_UNCHECKED = "ListItemUnchecked";
    public static final String LIST_ITEM_DELETED_WITH_LONG_PRESS = "ListItemDeletedWithLongPress";
    public static final String LIST_ITEM_DELETED_FROM_DETAILS = "ListItemDeletedFromItemDetails";
    /**
     * The value shortens Favorites to Fav and List Details to ListItemDetails.
     */
    public static final String ADD_FROM_LIST_DETAILS_TO_FAVORITES = "AddFromListItemDetailsToFav";
    /**
     * The value NumberOfItemsInHistory leaves out the word List that appears in the constant name,
     * and the favorites value below does the same.
     */
    public static final String NUMBER_OF_HISTORY_ITEMS_IN_LIST = "NumberOfItemsInHistory";
    public static final String NUMBER_OF_FAVORITE_ITEMS_IN_LIST = "NumberOfItemsInFavorites";
    public static final String NUMBER_OF_ITEMS_IN_LIST = "NumberOfItemsInList";
    public static final String NUMBER_OF_CHECKED_ITEMS_IN_LIST = "NumberOfCheckedItemsInList";
    /**
     * The value is StoreItemsOnlyChanged, without the word Value.
     */
    public static final String STORE_ITEMS_ONLY_VALUE_CHANGED = "StoreItemsOnlyChanged";
    public static final String STORE_ADDED = "StoreAdded";

    // Settings
    public static final String AISLE_CREATED = "AisleCreated";
    public static final String AISLE_HIDDEN = "AisleHidden";
    /**
     * The value AisleRestoredHiddenSingle adds Single, which the constant name does not have.
     */
    public static final String AISLE_RESTORED_FROM_HIDDEN = "AisleRestoredHiddenSingle";
    public static final String STORE_NAME_EDITED = "StoreNameEdited";
    public static final String STORE_DELETED = "StoreDeleted";
    public static final String AISLE_RENAMED = "AisleRenamed";
    public static final String AISLE_REORDERED = "AisleReordered";
    /**
     * The wallet, offer list and coupon code entries sit under the Settings heading but do not use
     * any settings prefix in their values.
     */
    public static final String WALLET_OFFER_ADDED                   = "WalletOfferAddedToWallet";
    public static final String WALLET_OFFER_ADD_TO_WALLET_INITIATED = "WalletOfferAddToWalletInitiated";
    public static final String WALLET_OFFER_DETAILS_VIEWED           = "WalletOfferViewedDetails";
    public static final String OFFER_LIST_VIEWED_OFFER_DETAILS      = "OfferListViewedOfferDetails";
    /**
     * The HOME_ prefix of these constant names is absent from their values, which begin with
     * CouponCode.
     */
    public static final String HOME_COUPON_CODE_TOP_MERCHANT_SELECTED = "CouponCodeTopMerchantSelected";
    public static final String HOME_COUPON_CODE_TAB_SELECTED = "CouponCodeTabSelected";

    // Favorites
    public static final String ADD_FROM_FAV_DETAILS_TO_LIST       = "AddFromFavItemDetailsToList";
    public static final String FAVORITES_ITEM_DELETED_WITH_LONG_PRESS       = "FavItemDeletedWithLongPress";
    public static final String FAVORITES_ITEM_DELETED_FROM_DETAILS       = "FavItemDeletedFromItemDetails";
    public static final String BULK_ADD_TO_LIST_FROM_FAV          = "BulkAddToListFromFav";
    public static final String FAVORITES_SEARCH_RESULT_COUNT = "FavoritesSearchResultCount";

    // History
    public static final String HISTORY_ITEM_DELETED_WITH_LONG_PRESS        = "HistoryItemDeletedWithLongPress";
    /**
     * History item values name the item details screen as ItemDetails, the same pattern the list
     * and favorites deletions use.
     */
    public static final String HISTORY_ITEM_DELETED_FROM_DETAILS        = "HistoryItemDeletedFromItemDetails";
    public static final String BULK_ADD_TO_FAV_FROM_HISTORY       = "BulkAddToFavFromHistory";
    public static final String BULK_ADD_TO_LIST_FROM_HISTORY      = "BulkAddToListFromHistory";
    public static final String BULK_ADD_TO_BOTH_FROM_HISTORY      = "BulkAddToBothFromHistory";
    public static final String HISTORY_SEARCH_RESULTS_COUNT = "HistorySearchResultsCount";

    // Search
    public static final String NUMBER_OF_STORES                = "StoresCount";
    /**
     * Besides text and barcode search, this group also holds the coupon email and voice search
     * events and two history-to-favorites or history-to-list adds.
     */
    public static final String COUPON_EMAIL_ADDRESS_CHANGED    = "CouponEmailAddressChanged";
    public static final String VOICE_SEARCH_STARTED            = "VoiceSearchStarted";
    public static final String VOICE_SEARCH_RESULTS            = "VoiceSearchResults";
    public static final String VOICE_SEARCH_CANCELED           = "VoiceSearchCanceled";
    public static final String ADD_FROM_HISTORY_DETAILS_TO_FAVORITES = "AddFromHistoryItemDetailsToFav";
    public static final String ADD_FROM_HISTORY_DETAILS_TO_LIST   = "AddFromHistoryItemDetailsToList";
    public static final String SEARCH_SWITCHED_TO_TEXT_SEARCH_TAB = "SearchSwitchedToTextSearchTab";
    public static final String SEARCH_SWITCHED_TO_BAR_CODE_TAB = "SearchSwitchedToBarcodeTab";
    public static final String SEARCH_SELECTED_DONE = "SearchSelectedDone";
    public static final String SEARCH_BARCODE_SCAN_STARTED = "SearchBarcodeScanStarted";
    /**
     * The barcode search values use Barcode as one word, while constant names in this group write
     * BAR_CODE for two of them.
     */
    public static final String SEARCH_BARCODE_SEARCH = "SearchBarcodeSearch";
    public static final String SEARCH_TEXT_SEARCH = "SearchTextSearch";
    public static final String SEARCH_BARCODE_LOCAL_RESULT_FOUND = "SearchBarcodeLocalResultFound";
    public static final String SEARCH_BARCODE_NO_LOCAL_RESULT_FOUND = "SearchBarcodeNoLocalResultFound";
    public static final String SEARCH_BARCODE_ONLINE_RESULT_FOUND = "SearchBarcodeOnlineResultFound";
    public static final String SEARCH_BARCODE_ONLINE_SEARCH_FAILED = "SearchBarcodeOnlineSearchFailed";
    public static final String SEARCH_TEXT_SEARCH_RESULT_COUNT = "SearchTextSearchResultCount";
    public static final String SEARCH_SELECTED_TEXT_RESULT = "SearchSelectedTextSearchResult";
    public static final String SEARCH_SELECTED_LOCAL_BAR_CODE_RESULT = "SearchSelectedLocalBarcodeSearchResult";
    public static final String SEARCH_SELECTED_ONLINE_BAR_CODE_RESULT = "SearchSelectedOnlineBarcodeSearchResult";

    /**
     * The device location events all share the DeviceLocation prefix in both constant name and
     * value.
     */
    public static final String DEVICE_LOCATION_CHANGED          = "DeviceLocationChanged";
    public static final String DEVICE_LOCATION_DENIED          = "DeviceLocationDenied";
    public static final String DEVICE_LOCATION_SWITCH_CHANGED = "DeviceLocationSwitchChanged";
    public static final String DEVICE_LOCATION_SETTINGS_CHANGED = "DeviceLocationSettingsChanged";
    /**
     * The value CouponsAddedToList drops the word Offers from the constant name.
     */
    public static final String COUPON_OFFERS_ADDED_TO_LIST      = "CouponsAddedToList";
    /**
     * The value is plural, ItemsNotAddedBecauseOfDuplicate, while the constant name is singular.
     */
    public static final String ITEM_NOT_ADDED_BECAUSE_OF_DUPLICATE = "ItemsNotAddedBecauseOfDuplicate";

    // Notifications
    public static final String OFFER_NOTIFICATIONS_SETTINGS_CHANGED      = "OfferNotificationStateChanged";

    // Savings Card
    public static final String SAVINGS_CARD_DELETED      = "SavingsCardDeleted";
    /**
     * The savings card values keep the SavingsCard prefix of their constant names.
     */
    public static final String SAVINGS_CARD_ADDED        = "SavingsCardAdded";
    public static final String SAVINGS_CARD_INVALID_CARD_NUMBER = "SavingsCardInvalidCardNumber";
    public static final String SAVINGS_CARD_ADD_STORE_SELECTED = "SavingsCardAddStoreSelected";

    /**
     * The values are singular, FeaturedProgramLogo..., while the constant names say PROGRAMS.
     */
    public static final String FEATURED_PROGRAMS_LOGO_SHOWN = "FeaturedProgramLogoShown";
    public static final String FEATURED_PROGRAMS_LOGO_SELECTED = "FeaturedProgramLogoSelected";
    public static final String CART_BAR_TAPPED = "CartBarTapped";
    /**
     * The value is AccountSignout, with signout as one word as in the constant name.
     */
    public static final String ACCOUNT_SIGNOUT = "AccountSignout";
}
