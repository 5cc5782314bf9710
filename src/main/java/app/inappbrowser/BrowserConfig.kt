/*
 * Describes each page the in-app browser can open: its title, address, whether a header shows, the
 * screen reported for it, its query parameters and whether it opens inside the app or externally.
 * Fixed pages are singleton objects whose addresses are read from webBrowserConfig when each
 * object is first used. Pages that need runtime data, such as a retailer, an Apple sign-in model
 * or an advertising id, are data classes built per use. Callers get the final address from
 * buildUrl.
 */
package app.inappbrowser

import android.net.Uri
import app.config.keys.ConfigKey
import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.apple.AppleAuthenticationModel
import com.obletix.ciapp.common.browser.webBrowserConfig
import com.obletix.ciapp.common.reporting.BrowserScreen

/**
 * The default screen is built from the url argument, so a subclass that omits screen is reported
 * as a Custom screen of its own address.
 */
sealed class BrowserConfig(
    val title: StringSource,
    val url: String,
    val showsHeader: Boolean,
    val screen: BrowserScreen = BrowserScreen.Custom(url),
    val params: Map<String, String> = emptyMap(),
    val browserType: BrowserType = BrowserType.Internal,
) {

    fun buildUrl(): String {
        if (params.isEmpty()) {
            return url
        }
        // The fold's seed already ends in '?', so only pairs after the first (index above 0) get a
        // leading '&'.
        return params.entries
            .foldIndexed("$url?") { index, acc, (key, value) ->
                return@foldIndexed acc + (
                    if (index != 0) {
                        "&$key=${Uri.encode(value)}"
                    } else {
                        "$key=${Uri.encode(value)}"
                    }
                )
            }
    }

    /**
     * Wraps any given address with an empty title and no header, and reports it under a screen
     * built from that same address.
     */
    class CustomUrl(
        url: String,
        params: Map<String, String> = emptyMap(),
        browserType: BrowserType = BrowserType.Internal,
    ) : BrowserConfig(
        StringSource.String(""),
        url,
        false,
        BrowserScreen.Custom(url),
        params,
        browserType,
    )

    object Untitled : BrowserConfig( // todo check these "titles"
        title = StringSource.String(""),
        url = webBrowserConfig.read(ConfigKey.WebUrlsKey.PrintableCouponsUrlKey),
        showsHeader = false,
        browserType = BrowserType.External,
    )

    object TermsOfUse : BrowserConfig(
        title = StringSource.Res(R.string.inAppBrowserScreen_termsOfUseTitle_text),
        url = webBrowserConfig.read(ConfigKey.WebUrlsKey.TermsOfUseUrlKey),
        showsHeader = false,
        screen = BrowserScreen.TermsOfUse,
    )

    object PrivacyPolicy : BrowserConfig(
        title = StringSource.Res(R.string.inAppBrowserScreen_privacyPolicyTitle_text),
        url = webBrowserConfig.read(ConfigKey.WebUrlsKey.PrivacyPolicyUrlKey),
        showsHeader = false,
        screen = BrowserScreen.PrivacyPolicy,
    )

    object HowItWorks : BrowserConfig(
        title = StringSource.Res(R.string.inAppBrowserScreen_howItWorkTitle_text),
        url = webBrowserConfig.read(ConfigKey.WebUrlsKey.HowItWorksUrlKey),
        showsHeader = false,
        screen = BrowserScreen.TutorialStart,
    )

    object Faq : BrowserConfig(
        title = StringSource.Res(R.string.inAppBrowserScreen_faqTitle_text),
        url = webBrowserConfig.read(ConfigKey.WebUrlsKey.FaqUrlKey),
        showsHeader = false,
        screen = BrowserScreen.FAQ
    )

    /**
     * The title resource is formatted with the retailer's name, and the page is reported through
     * the default Custom screen of its loyalty address.
     */
    data class Retailer(val familiarName: String, val loyaltyProgramUrl: String) : BrowserConfig(
        title = StringSource.Res(R.string.inAppBrowserScreen_storeTitle_text, arrayOf(familiarName)),
        url = loyaltyProgramUrl,
        showsHeader = false,
    )

    object StoreSpecific : BrowserConfig(
        title = StringSource.Res(R.string.inAppBrowserScreen_storeSpecificTitle_text),
        url = webBrowserConfig.read(ConfigKey.WebUrlsKey.StoreSpecificCouponsUrlKey),
        showsHeader = true,
    )

    object CouponCodes : BrowserConfig(
        title = StringSource.Res(R.string.inAppBrowserScreen_couponCodesTitle_text),
        url = webBrowserConfig.read(ConfigKey.WebUrlsKey.CouponCodesUrlKey),
        showsHeader = true,
        browserType = BrowserType.External,
    )

    /**
     * Passes the given map straight through as params, so buildUrl appends every entry to the
     * configured contact address.
     */
    data class ContactUs(
        val parameters: Map<String, String>,
    ) : BrowserConfig(
        title = StringSource.Res(R.string.inAppBrowserScreen_contactUsTitle_text),
        url = webBrowserConfig.read(ConfigKey.WebUrlsKey.ContactUsUrlKey),
        showsHeader = false,
        screen = BrowserScreen.ContactUs,
        params = parameters,
    )

    /**
     * With a null advertisingId the params stay empty and buildUrl returns the bare address.
     * Otherwise one param is added, whose name is itself read from config and whose value is the
     * id.
     */
    data class Ccpa(
        val advertisingId: String?,
    ) : BrowserConfig(
        title = StringSource.Res(R.string.inAppBrowserScreen_ccpaTitle_text),
        url = webBrowserConfig.read(ConfigKey.WebUrlsKey.CcpaUrlKey),
        showsHeader = false,
        screen = BrowserScreen.DontSellInfo,
        params = advertisingId?.let {
            mapOf(Pair(webBrowserConfig.read(ConfigKey.WebUrlsKey.CcpaClientIdParamKey), it))
        } ?: emptyMap()
    )

    object Brands : BrowserConfig(
        title = StringSource.Res(R.string.inAppBrowserScreen_brandsTitle_text),
        url = webBrowserConfig.read(ConfigKey.WebUrlsKey.BrandPagesUrlKey),
        showsHeader = true,
        browserType = BrowserType.External
    )

    object PayPal : BrowserConfig(
        title = StringSource.Res(R.string.inAppBrowserScreen_payPalTitle_text),
        url = webBrowserConfig.read(ConfigKey.WebUrlsKey.PayPalSignUpUrlKey),
        showsHeader = false,
    )

    object HelpCenter : BrowserConfig(
        title = StringSource.Res(R.string.inAppBrowserScreen_faqTitle_text),
        url = webBrowserConfig.read(ConfigKey.WebUrlsKey.OffersFaqUrlKey),
        showsHeader = false,
    )

    object Returns : BrowserConfig(
        title = StringSource.Res(R.string.inAppBrowserScreen_faqTitle_text),
        url = webBrowserConfig.read(ConfigKey.WebUrlsKey.MyListFaqUrlKey),
        showsHeader = false,
    )

    object Support : BrowserConfig(
        title = StringSource.Res(R.string.inAppBrowserScreen_faqTitle_text),
        url = webBrowserConfig.read(ConfigKey.WebUrlsKey.RedeemFaqUrlKey),
        showsHeader = false,
    )

    /**
     * Takes its address from the authentication model instead of from config.
     */
    data class Apple(val appleAuthentication: AppleAuthenticationModel) : BrowserConfig(
        title = StringSource.Res(R.string.inAppBrowserScreen_appleTitle_text),
        url = appleAuthentication.url,
        showsHeader = false,
        screen = BrowserScreen.Apple
    )
}
