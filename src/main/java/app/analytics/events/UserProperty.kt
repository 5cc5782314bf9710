/*
 * Provides user-level analytics pairs with string values. Only the merchant name passes through
 * formatValue, while the id, the user name and the sign-up source are stored as given.
 */
package app.analytics.events

import app.ui.text.formatValue
import com.obletix.ciapp.common.reporting.observers.SignUpTypeValues

sealed class UserProperty(val key: String, val value: String) {
    class UserIdProperty(userId: String) : UserProperty("userId", userId)
    class UserNameProperty(userName: String) : UserProperty("userNameString", userName)
    class SignUpTypeProperty(signUpType: SignUpTypeValues) : UserProperty("source", signUpType.value)
    class MerchantProperty(storeName: String) : UserProperty("merchant", storeName.formatValue())
}
