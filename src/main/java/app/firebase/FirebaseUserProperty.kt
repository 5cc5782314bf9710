package app.firebase

import com.obletix.ciapp.common.firebase.UserStateValues

/**
 * Helper object for setting Firebase user properties.
 */
sealed class FirebaseUserProperty(val key: String, val value: String) {
    override fun toString() = "{key=\"$key\", value=\"$value"

    /**
     * Helper key-value pair builder to set the user identifier.
     */
    class MemberIdProperty(userId: String) : FirebaseUserProperty("memberID", userId)

    /**
     * Helper key-value pair builder to set the user state.
     */
    class UserStateProperty(userState: UserStateValues) : FirebaseUserProperty("userState", userState.value)

    /**
     * Helper key-value pair builder to set the user's card count.
     */
    class CardCountProperty(count: Int) : FirebaseUserProperty("cardCount", count.toString())

    /**
     * Helper key-value pair builder to set the user's grocery store count.
     */
    class GroceryStoreCountProperty(count: Int) : FirebaseUserProperty("groceryStoreCount", count.toString())

    /**
     * Helper key-value pair builder to set the user's receipt store count.
     */
    class ReceiptStoreCountProperty(count: Int) : FirebaseUserProperty("receiptStoreCount", count.toString())
}
