/*
 * Closed set of deep-link targets, each carrying one string identifier or URL; offer targets form
 * their own nested closed subset.
 */
package app.deeplink.model

sealed class Destination {

    data class ShoppingTrip(val id: String) : Destination()

    data class Category(val id: String) : Destination()

    data class Url(val url: String) : Destination()

    sealed class OfferTarget : Destination() {
        data class PlainTarget(val id: String) : OfferTarget()

        data class OfferId(val id: String) : OfferTarget()
    }
}
