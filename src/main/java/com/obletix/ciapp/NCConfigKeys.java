/*
 * Holds the dotted string keys under which the app's configuration values are named, as public
 * static final constants, so that callers share one spelling of each key. The values fall under a
 * few roots: "servers." for the two card-linked URLs, "mobile.ui." for screen and table settings,
 * "mobile.nc." for the geo settings, other "mobile." keys for links, logging and versions, and one
 * "config." key. Within a screen, keys nest by suffix: the screen key, then ".table", then
 * ".table.cell", ".table.header" or ".table.section.header". Each value is a compile-time
 * constant, so Java copies the literal into every class that reads it, and a changed value reaches
 * those callers only after they are recompiled.
 */
package com.obletix.ciapp;

public class NCConfigKeys
{
    // Servers
    public static final String CONFIG_KEY_CARDLINKED_PCI_URL = "servers.card.linked.pci.url";
    /**
     * Both server keys start with "servers." rather than "mobile.". The terms key ends in
     * ".tos.url" although the constant says TERMS, so a search for the stored key has to use the
     * value.
     */
    public static final String CONFIG_KEY_CARDLINKED_TERMS_URL = "servers.card.linked.tos.url";

    /**
     * The about screen has a plain key and a ".webview" key that extends it, the same pairing used
     * for the TOS screen and for the coupon code get-code, click-to-save and offer-image keys.
     */
    public static final String CONFIG_KEY_ABOUT_UI = "mobile.ui.about";
    public static final String CONFIG_KEY_ABOUT_WEB_VIEW_UI = "mobile.ui.about.webview";
    /**
     * Every account cell key and the section header key extend "mobile.ui.account.table", which in
     * turn extends the account screen key "mobile.ui.account".
     */
    public static final String CONFIG_KEY_ACCOUNT_TABLE_BUTTON_CELL_UI = "mobile.ui.account.table.button.cell";
    public static final String CONFIG_KEY_ACCOUNT_TABLE_LINKED_CARD_CELL_UI = "mobile.ui.account.table.linked.card.cell";
    public static final String CONFIG_KEY_ACCOUNT_TABLE_SAVINGS_CARD_CELL_UI = "mobile.ui.account.table.savings.card.cell";
    public static final String CONFIG_KEY_ACCOUNT_TABLE_SECTION_HEADER_UI = "mobile.ui.account.table.section.header";
    public static final String CONFIG_KEY_ACCOUNT_TABLE_TEXT_CELL_UI = "mobile.ui.account.table.text.cell";
    public static final String CONFIG_KEY_ACCOUNT_TABLE_UI = "mobile.ui.account.table";
    public static final String CONFIG_KEY_ACCOUNT_UI = "mobile.ui.account";
    public static final String CONFIG_KEY_AGREEMENT_UI = "mobile.ui.agreement";
    /**
     * The add-card values use "cardlinked.addcard" as one word, while the constant names split it
     * into ADD_CARD. Its table has separate cell keys for credit card, email, SMS and TOS rows.
     */
    public static final String CONFIG_KEY_CARDLINKED_ADD_CARD_UI = "mobile.ui.cardlinked.addcard";
    public static final String CONFIG_KEY_CARDLINKED_ADD_CARD_TABLE_CREDIT_CARD_CELL_UI = "mobile.ui.cardlinked.addcard.table.credit.card.cell";
    public static final String CONFIG_KEY_CARDLINKED_ADD_CARD_TABLE_EMAIL_CELL_UI = "mobile.ui.cardlinked.addcard.table.email.cell";
    public static final String CONFIG_KEY_CARDLINKED_ADD_CARD_TABLE_SECTION_HEADER_UI = "mobile.ui.cardlinked.addcard.table.section.header";
    public static final String CONFIG_KEY_CARDLINKED_ADD_CARD_TABLE_SMS_CELL_UI = "mobile.ui.cardlinked.addcard.table.sms.cell";
    public static final String CONFIG_KEY_CARDLINKED_ADD_CARD_TABLE_TOS_CELL_UI = "mobile.ui.cardlinked.addcard.table.tos.cell";
    public static final String CONFIG_KEY_CARDLINKED_ADD_CARD_TABLE_UI = "mobile.ui.cardlinked.addcard.table";
    public static final String CONFIG_KEY_CARDLINKED_GALLERY_UI = "mobile.ui.cardlinked.gallery";
    public static final String CONFIG_KEY_CARDLINKED_GALLERY_TABLE_CELL_UI = "mobile.ui.cardlinked.gallery.table.cell";
    public static final String CONFIG_KEY_CARDLINKED_GALLERY_TABLE_SECTION_HEADER_UI = "mobile.ui.cardlinked.gallery.table.section.header";
    public static final String CONFIG_KEY_CARDLINKED_GALLERY_TABLE_UI = "mobile.ui.cardlinked.gallery.table";
    public static final String CONFIG_KEY_CARDLINKED_OFFERS_DELETE_CARD_UI = "mobile.ui.cardlinked.offers.delete.card";
    /**
     * The value says ".offers.active" where the constant says ON_CARD, and the same goes for its
     * table and cell keys, so the stored keys never contain "on.card".
     */
    public static final String CONFIG_KEY_CARDLINKED_OFFERS_ON_CARD_UI = "mobile.ui.cardlinked.offers.active";
    public static final String CONFIG_KEY_CARDLINKED_OFFERS_ON_CARD_TABLE_CELL_UI = "mobile.ui.cardlinked.offers.active.table.cell";
    public static final String CONFIG_KEY_CARDLINKED_OFFERS_ON_CARD_TABLE_UI = "mobile.ui.cardlinked.offers.active.table";
    /**
     * The history keys follow the same screen, ".table", ".table.cell" layout as the active-offer
     * keys above them.
     */
    public static final String CONFIG_KEY_CARDLINKED_OFFERS_HISTORY_UI = "mobile.ui.cardlinked.offers.history";
    public static final String CONFIG_KEY_CARDLINKED_OFFERS_HISTORY_TABLE_CELL_UI = "mobile.ui.cardlinked.offers.history.table.cell";
    public static final String CONFIG_KEY_CARDLINKED_OFFERS_HISTORY_TABLE_UI = "mobile.ui.cardlinked.offers.history.table";
    public static final String CONFIG_KEY_CARDLINKED_GALLERY_OFFER_DETAILS_UI = "mobile.ui.cardlinked.gallery.offer.details";
    /**
     * Both the offer details key and this update-TOS key sit under ".cardlinked.gallery." in their
     * values, even though this constant is named under OFFERS.
     */
    public static final String CONFIG_KEY_CARDLINKED_OFFERS_UPDATE_TOS_UI = "mobile.ui.cardlinked.gallery.update.tos";
    public static final String CONFIG_KEY_COUPONCODE_GET_CODE_UI = "mobile.ui.couponcode.getcode";
    public static final String CONFIG_KEY_COUPONCODE_GET_CODE_WEBVIEW_UI = "mobile.ui.couponcode.getcode.webview";
    public static final String CONFIG_KEY_COUPONCODE_CLICK_TO_SAVE_UI = "mobile.ui.couponcode.clicktosave";
    public static final String CONFIG_KEY_COUPONCODE_CLICK_TO_SAVE_WEBVIEW_UI = "mobile.ui.couponcode.clicktosave.webview";
    public static final String CONFIG_KEY_COUPONCODE_DETAILS_UI = "mobile.ui.couponcode.details";
    public static final String CONFIG_KEY_COUPONCODE_OFFER_IMAGE_UI = "mobile.ui.couponcode.offerimage";
    public static final String CONFIG_KEY_COUPONCODE_OFFER_IMAGE_WEBVIEW_UI = "mobile.ui.couponcode.offerimage.webview";
    /**
     * The offer search values put "gallery" before "offersearch", which reverses the word order of
     * the constant name. The store offers and top offers keys below use the same ".gallery.<name>"
     * layout.
     */
    public static final String CONFIG_KEY_COUPONCODE_OFFER_SEARCH_GALLERY_UI = "mobile.ui.couponcode.gallery.offersearch";
    public static final String CONFIG_KEY_COUPONCODE_OFFER_SEARCH_GALLERY_TABLE_UI = "mobile.ui.couponcode.gallery.offersearch.table";
    public static final String CONFIG_KEY_COUPONCODE_OFFER_SEARCH_GALLERY_TABLE_CELL_UI = "mobile.ui.couponcode.gallery.offersearch.table.cell";
    public static final String CONFIG_KEY_COUPONCODE_OFFER_SEARCH_GALLERY_TABLE_SECTION_HEADER_UI = "mobile.ui.couponcode.gallery.offersearch.table.section.header";
    public static final String CONFIG_KEY_COUPONCODE_STORE_OFFERS_GALLERY_UI = "mobile.ui.couponcode.gallery.storeoffers";
    public static final String CONFIG_KEY_COUPONCODE_STORE_OFFERS_GALLERY_TABLE_UI = "mobile.ui.couponcode.gallery.storeoffers.table";
    public static final String CONFIG_KEY_COUPONCODE_STORE_OFFERS_GALLERY_TABLE_CELL_UI = "mobile.ui.couponcode.gallery.storeoffers.table.cell";
    /**
     * The store offers table has two separate header keys, ".table.header" and
     * ".table.section.header", and each names its own setting.
     */
    public static final String CONFIG_KEY_COUPONCODE_STORE_OFFERS_GALLERY_TABLE_HEADER_UI = "mobile.ui.couponcode.gallery.storeoffers.table.header";
    public static final String CONFIG_KEY_COUPONCODE_STORE_OFFERS_GALLERY_TABLE_SECTION_HEADER_UI = "mobile.ui.couponcode.gallery.storeoffers.table.section.header";
    public static final String CONFIG_KEY_COUPONCODE_TOP_OFFERS_GALLERY_UI = "mobile.ui.couponcode.gallery.topoffers";
    public static final String CONFIG_KEY_COUPONCODE_TOP_OFFERS_GALLERY_TABLE_SECTION_HEADER_UI = "mobile.ui.couponcode.gallery.topoffers.table.section.header";
    public static final String CONFIG_KEY_COUPONCODE_TOP_OFFERS_GALLERY_TABLE_UI = "mobile.ui.couponcode.gallery.topoffers.table";
    public static final String CONFIG_KEY_COUPONCODE_TOP_OFFERS_GALLERY_TABLE_CELL_UI = "mobile.ui.couponcode.gallery.topoffers.table.cell";
    /**
     * The search key extends the top offers gallery key directly, not its ".table" key.
     */
    public static final String CONFIG_KEY_COUPONCODE_TOP_OFFERS_GALLERY_SEARCH_UI = "mobile.ui.couponcode.gallery.topoffers.search";
    public static final String CONFIG_KEY_FORGOT_PASSWORD_UI = "mobile.ui.forgot.password";
    /**
     * This is the only geo key under "mobile.nc.broker."; every other geo key uses
     * "mobile.nc.manager.geo.". Units for the distance, radius and intervals are not fixed by this
     * class.
     */
    public static final String CONFIG_KEY_GEO_BROKER_LOAD_DISTANCE = "mobile.nc.broker.geo.load.distance";
    public static final String CONFIG_KEY_GEO_ENABLED = "mobile.nc.manager.geo.enabled";
    public static final String CONFIG_KEY_GEO_GEOFENCE_RADIUS = "mobile.nc.manager.geo.geofence.radius";
    public static final String CONFIG_KEY_GEO_NEARBY_STORE_LIMIT = "mobile.nc.manager.geo.nearby.store.limit";
    public static final String CONFIG_KEY_GEO_NOTIFICATION_FREQUENCY_PER_DAY = "mobile.nc.manager.geo.notification.frequency.per.day";
    public static final String CONFIG_KEY_GEO_NOTIFICATION_TIME_PERIODS = "mobile.nc.manager.geo.notification.time.periods";
    /**
     * The constant names spell out SIGNIFICANT_LOCATION_CHANGE, while the values shorten it to
     * ".slc.".
     */
    public static final String CONFIG_KEY_GEO_SIGNIFICANT_LOCATION_CHANGE_MIN_UPDATE_INTERVAL = "mobile.nc.manager.geo.slc.min.update.interval";
    public static final String CONFIG_KEY_GEO_SIGNIFICANT_LOCATION_CHANGE_SMALLEST_DISPLACEMENT = "mobile.nc.manager.geo.slc.smallest.displacement";
    public static final String CONFIG_KEY_GROCERY_GALLERY_UI = "mobile.ui.grocery.gallery";
    public static final String CONFIG_KEY_HOME_FEATURED_GALLERY_UI = "mobile.ui.home.featured.gallery";
    public static final String CONFIG_KEY_HOME_FEATURED_GALLERY_TABLE_UI = "mobile.ui.home.featured.gallery.table";
    public static final String CONFIG_KEY_HOME_FEATURED_GALLERY_TABLE_CELL_UI = "mobile.ui.home.featured.gallery.table.cell";
    /**
     * The promo key extends the featured gallery cell key by one more level, ".cell.promo".
     */
    public static final String CONFIG_KEY_HOME_FEATURED_GALLERY_TABLE_CELL_PROMO_UI = "mobile.ui.home.featured.gallery.table.cell.promo";
    public static final String CONFIG_KEY_HOME_FEATURED_GALLERY_TABLE_HEADER_UI = "mobile.ui.home.featured.gallery.table.header";
    /**
     * The offer details key extends the local gallery screen key, in the same way as the
     * printable, savings card and show-and-save details keys.
     */
    public static final String CONFIG_KEY_LOCAL_GALLERY_OFFER_DETAILS_UI = "mobile.ui.local.gallery.offer.details";
    public static final String CONFIG_KEY_LOCAL_GALLERY_UI = "mobile.ui.local.gallery";
    public static final String CONFIG_KEY_LOCAL_GALLERY_TABLE_UI = "mobile.ui.local.gallery.table";
    public static final String CONFIG_KEY_LOCAL_GALLERY_TABLE_CELL_UI = "mobile.ui.local.gallery.table.cell";
    public static final String CONFIG_KEY_LOCAL_GALLERY_TABLE_SECTION_HEADER_UI = "mobile.ui.local.gallery.table.section.header";
    public static final String CONFIG_KEY_LOGIN_UI = "mobile.ui.login";
    /**
     * The completion key extends the migration screen key, and unlike most of its neighbours its
     * constant name has no _UI suffix.
     */
    public static final String CONFIG_KEY_MIGRATION_COMPLETE = "mobile.ui.migration.complete";
    public static final String CONFIG_KEY_MIGRATION_UI = "mobile.ui.migration";
    public static final String CONFIG_KEY_MY_LOCATION_UI = "mobile.ui.mylocation";
    public static final String CONFIG_KEY_NAVIGATION_UI = "mobile.ui.navigation";
    public static final String CONFIG_KEY_NEARBY_OFFERS_GALLERY_UI = "mobile.ui.nearby.offers.gallery";
    public static final String CONFIG_KEY_NEARBY_OFFERS_GALLERY_TABLE_UI = "mobile.ui.nearby.offers.gallery.table";
    public static final String CONFIG_KEY_NEARBY_OFFERS_GALLERY_TABLE_CELL_UI = "mobile.ui.nearby.offers.gallery.table.cell";
    public static final String CONFIG_KEY_NEARBY_OFFERS_GALLERY_TABLE_HEADER_UI = "mobile.ui.nearby.offers.gallery.table.header";
    /**
     * The value reverses the constant's word order, so the notification settings key lives under
     * "mobile.ui.settings." next to the settings table keys.
     */
    public static final String CONFIG_KEY_NOTIFICATION_SETTINGS_UI = "mobile.ui.settings.notification";
    /**
     * The printable cart and the savings card cart use the same four sub-keys: table, table cell,
     * table header and table section header.
     */
    public static final String CONFIG_KEY_PRINTABLE_CART_UI = "mobile.ui.printable.cart";
    public static final String CONFIG_KEY_PRINTABLE_CART_TABLE_UI = "mobile.ui.printable.cart.table";
    public static final String CONFIG_KEY_PRINTABLE_CART_TABLE_CELL_UI = "mobile.ui.printable.cart.table.cell";
    public static final String CONFIG_KEY_PRINTABLE_CART_TABLE_HEADER_UI = "mobile.ui.printable.cart.table.header";
    public static final String CONFIG_KEY_PRINTABLE_CART_TABLE_SECTION_HEADER_UI = "mobile.ui.printable.cart.table.section.header";
    public static final String CONFIG_KEY_PRINTABLE_EMAIL_OFFERS_UI = "mobile.ui.printable.email.offers";
    public static final String CONFIG_KEY_PRINTABLE_GALLERY_UI = "mobile.ui.printable.gallery";
    public static final String CONFIG_KEY_PRINTABLE_GALLERY_OFFER_DETAILS_UI = "mobile.ui.printable.gallery.offer.details";
    /**
     * The sort value sits under ".gallery.offer.", beside the offer details key, rather than
     * directly under the gallery. The savings card sort key follows the same pattern.
     */
    public static final String CONFIG_KEY_PRINTABLE_GALLERY_SORT_UI = "mobile.ui.printable.gallery.offer.sort";
    public static final String CONFIG_KEY_PRINTABLE_GALLERY_TABLE_UI = "mobile.ui.printable.gallery.table";
    public static final String CONFIG_KEY_PRINTABLE_GALLERY_TABLE_CELL_UI = "mobile.ui.printable.gallery.table.cell";
    public static final String CONFIG_KEY_PRINTABLE_GALLERY_TABLE_HEADER_UI = "mobile.ui.printable.gallery.table.header";
    public static final String CONFIG_KEY_PRINTABLE_GALLERY_TABLE_SECTION_HEADER_UI = "mobile.ui.printable.gallery.table.section.header";
    public static final String CONFIG_KEY_REGISTER_UI = "mobile.ui.register";
    public static final String CONFIG_KEY_ROOT_UI = "mobile.ui.root";
    public static final String CONFIG_KEY_SAVINGSCARD_CART_UI = "mobile.ui.savingscard.cart";
    public static final String CONFIG_KEY_SAVINGSCARD_CART_TABLE_UI = "mobile.ui.savingscard.cart.table";
    public static final String CONFIG_KEY_SAVINGSCARD_CART_TABLE_CELL_UI = "mobile.ui.savingscard.cart.table.cell";
    public static final String CONFIG_KEY_SAVINGSCARD_CART_TABLE_HEADER_UI = "mobile.ui.savingscard.cart.table.header";
    public static final String CONFIG_KEY_SAVINGSCARD_CART_TABLE_SECTION_HEADER_UI = "mobile.ui.savingscard.cart.table.section.header";
    /**
     * The manage values use one word each ("addcard", "availablecard", "deletecard"), and only the
     * available-card key has table, cell and section header keys.
     */
    public static final String CONFIG_KEY_SAVINGSCARD_MANAGE_ADD_CARD_UI = "mobile.ui.savingscard.manage.addcard";
    public static final String CONFIG_KEY_SAVINGSCARD_MANAGE_AVAILABLE_CARD_UI = "mobile.ui.savingscard.manage.availablecard";
    public static final String CONFIG_KEY_SAVINGSCARD_MANAGE_AVAILABLE_CARD_TABLE_UI = "mobile.ui.savingscard.manage.availablecard.table";
    public static final String CONFIG_KEY_SAVINGSCARD_MANAGE_AVAILABLE_CARD_TABLE_CELL_UI = "mobile.ui.savingscard.manage.availablecard.table.cell";
    public static final String CONFIG_KEY_SAVINGSCARD_MANAGE_AVAILABLE_CARD_TABLE_SECTION_HEADER_UI = "mobile.ui.savingscard.manage.availablecard.table.section.header";
    public static final String CONFIG_KEY_SAVINGSCARD_MANAGE_DELETE_CARD_UI = "mobile.ui.savingscard.manage.deletecard";
    public static final String CONFIG_KEY_SAVINGSCARD_GALLERY_UI = "mobile.ui.savingscard.gallery";
    public static final String CONFIG_KEY_SAVINGSCARD_GALLERY_TABLE_UI = "mobile.ui.savingscard.gallery.table";
    public static final String CONFIG_KEY_SAVINGSCARD_GALLERY_TABLE_CELL_UI = "mobile.ui.savingscard.gallery.table.cell";
    public static final String CONFIG_KEY_SAVINGSCARD_GALLERY_TABLE_HEADER_UI = "mobile.ui.savingscard.gallery.table.header";
    public static final String CONFIG_KEY_SAVINGSCARD_GALLERY_TABLE_SECTION_HEADER_UI = "mobile.ui.savingscard.gallery.table.section.header";
    public static final String CONFIG_KEY_SAVINGSCARD_GALLERY_OFFER_DETAILS_UI = "mobile.ui.savingscard.gallery.offer.details";
    public static final String CONFIG_KEY_SAVINGSCARD_GALLERY_SORT_UI = "mobile.ui.savingscard.gallery.offer.sort";
    public static final String CONFIG_KEY_SETTINGS_UI = "mobile.ui.settings";
    public static final String CONFIG_KEY_SETTINGS_TABLE_UI = "mobile.ui.settings.table";
    public static final String CONFIG_KEY_SETTINGS_TABLE_CELL_UI = "mobile.ui.settings.table.cell";
    public static final String CONFIG_KEY_SHOPPING_GALLERY_UI = "mobile.ui.shopping.gallery";
    public static final String CONFIG_KEY_SHOWANDSAVE_GALLERY_OFFER_DETAILS_UI = "mobile.ui.showandsave.gallery.offer.details";
    public static final String CONFIG_KEY_SHOWANDSAVE_GALLERY_UI = "mobile.ui.showandsave.gallery";
    public static final String CONFIG_KEY_SHOWANDSAVE_GALLERY_TABLE_UI = "mobile.ui.showandsave.gallery.table";
    public static final String CONFIG_KEY_SHOWANDSAVE_GALLERY_TABLE_CELL_UI = "mobile.ui.showandsave.gallery.table.cell";
    public static final String CONFIG_KEY_SHOWANDSAVE_GALLERY_TABLE_SECTION_HEADER_UI = "mobile.ui.showandsave.gallery.table.section.header";
    /**
     * The splash duration key names a setting, not a screen, even though it sits under
     * "mobile.ui.". Its unit is not fixed by this class.
     */
    public static final String CONFIG_KEY_SPLASH_DURATION_UI = "mobile.ui.splash.duration";
    public static final String CONFIG_KEY_STYLE_GUIDE = "mobile.ui.style.guide";
    public static final String CONFIG_KEY_SWIPEABLE_GALLERY_UI = "mobile.ui.swipeable.gallery";
    public static final String CONFIG_KEY_TOS_UI = "mobile.ui.tos";
    public static final String CONFIG_KEY_TOS_WEB_VIEW_UI = "mobile.ui.tos.webview";
    /**
     * The value reads ".showandsave.offer.progressview.timeout", with no ".gallery." segment,
     * although the constant name says GALLERY_OFFER.
     */
    public static final String CONFIG_KEY_SHOWANDSAVE_GALLERY_OFFER_PROGRESSVIEW_TIMEOUT = "mobile.ui.showandsave.offer.progressview.timeout";

    /**
     * The keys from here on sit outside the per-screen groups. Only the welcome keys and the two
     * savings card reload intervals still use the "mobile.ui." root.
     */
    public static final String CONFIG_KEY_LICENSE_AGREEMENT_URL = "mobile.license.agreement.url";
    public static final String CONFIG_KEY_LOGGING_LEVEL = "mobile.debug.log.level";
    public static final String CONFIG_KEY_PRIVACY_POLICY_URL = "mobile.privacy.policy.url";
    /**
     * The value says ".policy.url" although the constant says LICENSE.
     */
    public static final String CONFIG_KEY_THIRD_PARTY_LICENSE_URL = "mobile.third.party.policy.url";
    public static final String CONFIG_KEY_WELCOME_ENABLED = "mobile.ui.welcome.enabled";
    public static final String CONFIG_KEY_WELCOME_UI = "mobile.ui.welcome";
    /**
     * The version key ends in ".version.current", two levels below the welcome screen key, beside
     * the ".enabled" key.
     */
    public static final String CONFIG_KEY_WELCOME_VERSION = "mobile.ui.welcome.version.current";
    /**
     * The TOS version uses the "mobile.tos." root, so it sits apart from the "mobile.ui.tos" keys
     * used for the TOS screens.
     */
    public static final String CONFIG_KEY_TOS_VERSION = "mobile.tos.version";
    /**
     * The merchant and user-card reload intervals share the "mobile.ui.savingscard." prefix, and
     * their units are not fixed by this class.
     */
    public static final String CONFIG_KEY_SAVINGSCARD_MERCHANT_RELOAD_INTERVAL = "mobile.ui.savingscard.merchant.reload.interval";
    public static final String CONFIG_KEY_SAVINGSCARD_USER_CARD_RELOAD_INTERVAL = "mobile.ui.savingscard.user.card.reload.interval";

    /**
     * This is the only key under the "config." root. Its value names a card-linked manager and a
     * phone regex, while the constant name follows the add-card screen naming.
     */
    public static final String CONFIG_KEY_CARDLINKED_ADD_CARD_REGEX_PHONE = "config.card.linked.manager.regex.valid.phone";

}
