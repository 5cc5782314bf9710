/*
 * Holds analytics properties whose values keep their own type instead of being turned into
 * strings. The generic parameter fixes that type per subclass as a string, a string array or a
 * boolean.
 */
package app.analytics.events

sealed class TypedProperty<T>(val key: String, val value: T) {
    override fun toString() = "{key=\"$key\", value=\"$value"

    class ZipcodeProperty(code: String) : TypedProperty<String>("Zipcode", code)
    class FavoritedStoresProperty(array: Array<String>) : TypedProperty<Array<String>>("Favorited Stores", array)
    class MobileVerifiedProperty(verified: Boolean) : TypedProperty<Boolean>("mobile_verified", verified)
    class PaypalLinkedProperty(linked: Boolean) : TypedProperty<Boolean>("paypal_linked", linked)
}
