package com.obletix.mobile.manager;

/**
 * Keys for use with LMConfigurationManager
 *
 */
public class LMConfigKeys {

    /**
     * Configuration key for Factual Base URL
     */
    public static final String CONFIG_KEY_FACTUAL_BASE_URL = "servers.factual.base.url";

    /**
     * Configuration key for Factual OAuth Key
     */
    public static final String CONFIG_KEY_FACTUAL_OAUTH_KEY = "api.config.factual.oauth.key";

    /**
     * Configuration key for CRID
     */
    public static final String CONFIG_KEY_CRID = "api.config.codes.crid";

    /**
     * Configuration key for PID
     */
    public static final String CONFIG_KEY_PID = "api.config.pid";

    /**
     * Configuration key for ZID
     */
    public static final String CONFIG_KEY_ZID = "api.config.zid";

    /**
     * Configuration key for PLID
     */
    public static final String CONFIG_KEY_PLID = "api.config.codes.plid";

    /**
     * Configuration key for partner token (Loyalty Card)
     */
    public static final String CONFIG_KEY_LOYALTY_CARD_PARTNER_TOKEN = "api.config.loyalty.card.partner.token";

    /**
     * Configuration key for NID
     */
    public static final String CONFIG_KEY_NID = "api.config.nid";

    /**
     * Configuration key for the Clip module base url.
     */
    public static final String CONFIG_KEY_CLIP_URL = "servers.clip.base.url";

    /**
     * Configuration Key for partner token for the clip module.
     */
    public static final String CONFIG_KEY_CLIP_PARTNER_TOKEN = "api.config.clip.partner.token";

    /**
     * Configuration Key for DIP host URL.
     */
    public static final String CONFIG_KEY_DIP_HOST_URL = "servers.dip.base.url";

    /**
     * Configuration key for DIP Long Key
     */
    public static final String CONFIG_KEY_DIP_LONG_KEY = "api.config.dip.long.key";

    /**
     * Configuration key for DIP Short Key
     */
    public static final String CONFIG_KEY_DIP_SHORT_KEY = "api.config.dip.short.key";

    /**
     * Configuration key for SMS short codes
     */
    public static final String CONFIG_KEY_SHORT_CODE = "api.config.sms.short.code.key";

    /**
     * Configuration key for the short key
     */
    public static final String CONFIG_KEY_SHORT_KEY = "api.config.short.key";

    /**
     * Configuration key for the long key
     */
    public static final String CONFIG_KEY_LONG_KEY = "api.config.long.key";

    /**
     * Configuration key for the Coupon Codes module base url
     */
    public static final String CONFIG_KEY_COUPON_CODES_BASE_URL = "servers.coupon.codes.base.url";

    /**
     * Configuration key for the Coupon Codes module key
     */
    public static final String CONFIG_KEY_COUPON_CODES_KEY = "api.config.coupon.codes.key";

    /**
     * Configuration key for the Coupon web module partner token
     */
    public static final String CONFIG_KEY_COUPON_WEB_PARTNER_TOKEN = "api.config.coupon.web.partner.token";

    /**
     * Configuration key for the Coupon web module base url.
     */
    public static final String CONFIG_KEY_COUPON_WEB_URL = "servers.couponweb.base.url";

    /**
     * Configuration key for the coupon codes max results parameter item
     */
    public static final String CONFIG_KEY_COUPONCODE_MAX_RESULTS = "servers.coupon.codes.max.results";

    /**
     * Configuration key for the Top offers max results parameter item
     */
    public static final String CONFIG_KEY_COUPONCODE_TOP_OFFERS_MAX_RESULTS
        = "servers.coupon.codes.top.offers.max.results";

    /**
     * Configuration key for the Top merchants max results parameter item
     */
    public static final String CONFIG_KEY_COUPONCODE_TOP_MERCHANTS_MAX_RESULTS
        = "servers.coupon.codes.top.merchants.max.results";


    /**
     * Configuration key for display redirect url value
     */
    public static final String CONFIG_KEY_COUPONCODE_REDIRECT_URL = "servers.coupon.codes.redirect.url";

    /**
     * Config key for Loyalty Card (Card Linked Offers) url
     */
    public static final String CONFIG_KEY_CARD_LINKED_URL = "servers.card.linked.base.url";

    /**
     * Config key for the Yub base url
     */
    public static final String CONFIG_KEY_CARD_LINKED_YUB_URL = "servers.yub.base.url";

    /**
     * Configuration key for Card-Linked Offers Share Base URL
     */
    public static final String CONFIG_KEY_CARD_LINKED_SHARE_BASE_URL = "servers.card.linked.share.base.url";

    /**
     * Configuration key for alternative location support
     */
    public static final String CONFIG_KEY_LOCATION_GPS_LOCATION = "mobile.location.gps.location";

    /**
     * Configuration key for alternative location support
     */
    public static final String CONFIG_KEY_LOCATION_OVERWRITE_LOCATION = "mobile.location.overwrite.location";

    /**
     * Configuration Key to indicate whether a DIP transaction ID should include a prefix identifying the
     * host application name
     */
    public static final String CONFIG_KEY_DIP_TX_ID_PREFIX = "servers.dip.transaction.id.prefix";

    /**
     * Configuration Key to set whether print functionality is enabled.
     */
    public static final String CONFIG_KEY_PRINTING_ENABLED = "mobile.printing";

    /**
     * Config key for configured registration retry count
     */
    public static final String CONFIG_KEY_PRINTING_REGISTRATION_RETRY_COUNT = "mobile.printing.registration.retry.count";

    /**
     * Config key for configured retry wait time
     */
    public static final String CONFIG_KEY_PRINTING_REGISTRATION_RETRY_WAIT_SECONDS = "mobile.printing.registration.retry.wait.seconds";

    /**
     * Config key for printer paginator types
     */
    public static final String CONFIG_KEY_PRINTING_COUPON_PAGINATORS = "mobile.printing.paginators";

    /**
     * Config key for printer factory types
     */
    public static final String CONFIG_KEY_PRINTING_PRINTER_FACTORIES = "mobile.printing.factories";

    /**
     * Configuration Key for Show and Save host URL.
     */
    public static final String CONFIG_KEY_SHOW_AND_SAVE_HOST_URL = "servers.show.and.save.base.url";

    /**
     * Configuration keys for settings relating to employment of loaders
     */
    public static final String CONFIG_KEY_STORES_NEARBY_LOADER = "loader.store.manager.nearby.store.loader";

    /**
     * Configuration Key for validation of email addresses
     */
    public static final String CONFIG_KEY_ACCOUNT_EMAIL_REGEX = "mobile.account.email.regex";

    /**
     * Configuration Key for validation of passwords
     */
    public static final String CONFIG_KEY_ACCOUNT_PASSWORD_REGEX = "mobile.account.password.regex";

    /**
     * Configuration Key for validation of new passwords
     */
    public static final String CONFIG_KEY_ACCOUNT_NEW_PASSWORD_REGEX = "mobile.account.password.regex.new";

    /*
     * Samsung Wallet Host URL
     */
    public static final String CONFIG_KEY_SAMSUNG_WALLET_HOST_URL = "servers.samsung.wallet.base.url";

    /*
     * Samsung Wallet key
     */
    public static final String CONFIG_KEY_SAMSUNG_WALLET_KEY = "api.config.wallet.samsung.key";

    /*
     * Configuration Key for the Yellowstone module base URL.
     */
    public static final String CONFIG_KEY_YELLOWSTONE_URL = "servers.yellowstone.base.url";
}
