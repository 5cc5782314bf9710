/*
 * Gives each authentication type of a user account its sign-up label for reporting. All three
 * types are covered, and EMAIL reports the value written at its constant rather than the word
 * email.
 */
package com.obletix.ciapp.common.reporting.observers

import com.obletix.ciapp.account.model.UserAccountModel

enum class SignUpTypeValues(val value: String) {
    EMAIL("CouponsApp"),
    FACEBOOK("Facebook"),
    APPLE("Apple");

    companion object {
        fun fromAuthenticationType(type: UserAccountModel.AuthenticationType) = when (type) {
            UserAccountModel.AuthenticationType.APPLE -> APPLE
            UserAccountModel.AuthenticationType.FACEBOOK -> FACEBOOK
            UserAccountModel.AuthenticationType.EMAIL -> EMAIL
        }
    }
}
