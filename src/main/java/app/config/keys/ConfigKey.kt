/*
 * Defines every configuration key as a singleton in a sealed hierarchy, so a when over ConfigKey
 * can be exhaustive. Each group class adds its own name and a "|" in front of the leaf name before
 * ConfigKey stores the result. Nested groups therefore build multi-segment paths.
 */
package app.config.keys

/**
 * key holds the full path. Subclasses pass only the remaining segments, and each group constructor
 * adds its prefix on the way up.
 */
sealed class ConfigKey(val key: String) {

    // region Account
    sealed class AccountKey(accountKey: String) : ConfigKey("account|$accountKey") {
        /**
         * The constructor argument, not the object name, forms the string: this key resolves to
         * "account|profileRefreshInterval".
         */
        object ProfileRefreshIntervalKey : AccountKey("profileRefreshInterval")
        object UserCookieRefreshIntervalKey : AccountKey("userCookieRefreshInterval")
        object ShoppingHistoryRefreshIntervalKey : AccountKey("shoppingHistoryRefreshInterval")
    }
    // endregion

    // region Amplitude
    sealed class AmplitudeKey(amplitudeKey: String) : ConfigKey("amplitude|$amplitudeKey") {
        object AmplitudeApiKey : AmplitudeKey("apiKey")
    }
    // endregion

    // region BrazeKey
    sealed class BrazeKey(brazeKey: String) : ConfigKey("braze|$brazeKey") {
        /**
         * Leaf names such as "enabled" and "apiKey" recur in other groups. Only the group prefix
         * keeps the full strings distinct.
         */
        object BrazeEnabledKey : BrazeKey("enabled")
        object BrazeApiKey : BrazeKey("apiKey")
        object BrazeFirebaseSenderIdKey : BrazeKey("firebaseSenderId")
    }
    // endregion

    // region Debug
    sealed class DebugKey(debugKey: String) : ConfigKey("debug|$debugKey") {
        /**
         * Resolves to "debug|enablePilgrimDebug".
         */
        object PilgrimDebugKey : DebugKey("enablePilgrimDebug")
        object FirebaseTrackingDebugKey : DebugKey("showFirebaseTracking")
        object TapsToEnableDebugKey : DebugKey("tapsToEnable")
        object ShowIdsDebugKey : DebugKey("showIds")
        object EmpoweredSearchDebugKey : DebugKey("empoweredSearch")
    }
    // endregion

    // region Kochava
    sealed class KochavaKey(kochavaKey: String) : ConfigKey("kochava|$kochavaKey") {
        object KochavaEnabledKey : KochavaKey("enabled")
        object KochavaAppGuidKey : KochavaKey("appGuid")
    }
    // endregion

    // region Location
    sealed class LocationKey(locationKey: String) : ConfigKey("location|$locationKey") {
        object LocationUpdateIntervalKey : LocationKey("updateInterval")
        object LocationRequestTimeoutKey : LocationKey("requestTimeout")
        object LastLocationTimeoutKey : LocationKey("lastLocationTimeout")
    }
    // endregion

    // region Navigation
    sealed class NavigationKey(navigationKey: String) : ConfigKey("navigation|$navigationKey") {
        object DeepLinkSchemeKey : NavigationKey("deepLinkScheme")
    }
    // endregion

    // region Network
    sealed class NetworkKey(networkKey: String) : ConfigKey("network|$networkKey") {
        /**
         * Prefixes stack through nesting. ConnectTimeoutKey passes "connectTimeout", RetrofitKey
         * makes it "retrofit|connectTimeout", and NetworkKey makes it
         * "network|retrofit|connectTimeout".
         */
        sealed class RetrofitKey(retrofitKey: String) : NetworkKey("retrofit|$retrofitKey") {
            object ConnectTimeoutKey : RetrofitKey("connectTimeout")
            object ReadTimeoutKey : RetrofitKey("readTimeout")
        }

        sealed class RiqKey(riqKey: String) : NetworkKey("riq|$riqKey") {
            /**
             * Resolves to "network|riq|hostUrl", with three segments for the same depth of
             * nesting.
             */
            object RiqHostUrlKey : RiqKey("hostUrl")
            object RiqAppIdKey : RiqKey("appId")
            object RiqPublicKeyKey : RiqKey("publicKey")
            object RiqPrivateKeyKey : RiqKey("privateKey")
        }
    }
    // endregion

    // region Pilgrim
    sealed class PilgrimKey(pilgrimKey: String) : ConfigKey("pilgrim|$pilgrimKey") {
        object PilgrimClientIdKey : PilgrimKey("clientId")
        object PilgrimClientSecretKey : PilgrimKey("clientSecret")
    }
    // endregion

    // region Rebates
    sealed class RebatesKey(rebatesKey: String) : ConfigKey("rebates|$rebatesKey") {
        /**
         * Resolves to "rebates|offerRefreshInterval", distinct from RetailersKey's
         * "retailers|refreshInterval".
         */
        object OfferRefreshIntervalKey : RebatesKey("offerRefreshInterval")
        object OfferRefreshDistanceKey : RebatesKey("offerRefreshDistance")
        object WebUserCookieDomainKey : RebatesKey("webUserCookieDomain")
        object ActivationChannelKey : RebatesKey("activationChannel")
        object OfferServiceAttributeGroupKey : RebatesKey("offerServiceAttributeGroup")
        object UpcCountThresholdKey : RebatesKey("upcCountThreshold")
        object UpcQueryTypeKey : RebatesKey("upcQueryType")
        object ExpiringSoonDaysPeriodKey : RebatesKey("expiringSoonDaysPeriod")
    }
    // endregion

    // region Retailers
    sealed class RetailersKey(retailersKey: String) : ConfigKey("retailers|$retailersKey") {
        /**
         * The leaf string "refreshInterval" is shorter than the object name, so the full key is
         * "retailers|refreshInterval".
         */
        object RefreshIntervalKey : RetailersKey("refreshInterval")
        object RefreshDistanceKey : RetailersKey("refreshDistance")
    }
    // endregion

    // region Search
    sealed class SearchKey(searchKey: String) : ConfigKey("search|$searchKey") {
        /**
         * Resolves to "search|stopWords".
         */
        object StopWordsKey : SearchKey("stopWords")
    }
    // endregion

    // region Velnemex
    sealed class VelnemexKey(velnemexKey: String) : ConfigKey("velnemex|$velnemexKey") {
        /**
         * Resolves to "velnemex|environment".
         */
        object EnvironmentKey : VelnemexKey("environment")
        object VelnemexApiKey : VelnemexKey("apiKey")
    }
    // endregion

    // region SurveyMonkey
    sealed class SurveyMonkeyKey(surveyMonkeyKey: String) : ConfigKey("surveyMonkey|$surveyMonkeyKey") {
        object FeedbackHashKey : SurveyMonkeyKey("feedbackHash")
        object ReportBugHashKey : SurveyMonkeyKey("reportBugHash")
    }
    // endregion

    // region WebUrls
    sealed class WebUrlsKey(webUrlsKey: String) : ConfigKey("webUrls|$webUrlsKey") {
        /**
         * Object names end in UrlKey but the strings do not: this key resolves to
         * "webUrls|privacyPolicy".
         */
        object PrivacyPolicyUrlKey : WebUrlsKey("privacyPolicy")
        object CcpaUrlKey : WebUrlsKey("ccpa")
        /**
         * Resolves to "webUrls|ccpaClientIdParam". It is a sibling of CcpaUrlKey, not nested under
         * it.
         */
        object CcpaClientIdParamKey : WebUrlsKey("ccpaClientIdParam")
        object TermsOfUseUrlKey : WebUrlsKey("termsOfUse")
        object ContactUsUrlKey : WebUrlsKey("contactUs")
        object FaqUrlKey : WebUrlsKey("faq")
        object MyListFaqUrlKey : WebUrlsKey("myListFaq")
        object OffersFaqUrlKey : WebUrlsKey("offersFaq")
        object RedeemFaqUrlKey : WebUrlsKey("redeemFaq")
        object HowItWorksUrlKey : WebUrlsKey("howItWorks")
        object PayPalSignUpUrlKey : WebUrlsKey("payPalSignUp")
        object PrintableCouponsUrlKey : WebUrlsKey("printableCoupons")
        object AppleUrlKey : WebUrlsKey("apple")
        object CouponCodesUrlKey : WebUrlsKey("couponCodes")
        object StoreSpecificCouponsUrlKey : WebUrlsKey("storeSpecificCoupons")
        object BrandPagesUrlKey : WebUrlsKey("brandPages")
    }
    // endregion
}
