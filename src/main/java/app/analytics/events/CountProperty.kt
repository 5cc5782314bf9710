/*
 * Builds user-state and count analytics pairs whose values are always strings, with integers
 * written in decimal.
 */
package app.analytics.events

import com.obletix.ciapp.common.reporting.observers.UserStateValues

sealed class CountProperty(val key: String, val value: String) {
    /**
     * Renders the key and value in a brace form, so CardCountProperty(2) prints as
     * {key="cardCount", value="2.
     */
    override fun toString() = "{key=\"$key\", value=\"$value"

    class UserStateProperty(userState: UserStateValues) : CountProperty("userState", userState.value)
    class CardCountProperty(cardCount: Int) : CountProperty("cardCount", "$cardCount")
    class GroceryStoreCountProperty(groceryStoreCount: Int) : CountProperty("groceryStoreCount", "$groceryStoreCount")
    class ReceiptStoreCountProperty(receiptStoreCount: Int) : CountProperty("receiptStoreCount", "$receiptStoreCount")
}
