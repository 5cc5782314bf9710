/*
 * Closed set of app sections, each a singleton object holding a fixed path string, so sections
 * compare by identity and expose their path through the shared property.
 */
package app.deeplink.model

sealed class Section(val path: String) {

    object Offers : Section(path = "offers")

    object Profile : Section(path = "profile")

    object Login : Section(path = "login")

    object Register : Section(path = "register")

    object PaymentMethod : Section(path = "paymentMethod")

    object RedemptionHistory : Section(path = "redemptionHistory")

    object ListPage : Section(path = "list")

    object Redeem : Section(path = "redeem")

    object Weblink : Section(path = "weblink")
}
