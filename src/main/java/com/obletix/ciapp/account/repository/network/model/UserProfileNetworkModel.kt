/*
 * Checks the profile response for required values, then maps it into a UserProfileModel; unknown
 * JSON properties are ignored.
 */
package com.obletix.ciapp.account.repository.network.model

import com.obletix.ciapp.account.model.UserProfileModel
import com.obletix.ciapp.common.network.model.BaseNetworkModel
import com.obletix.ciapp.common.network.model.assertMissingPropertyValue
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class UserProfileNetworkModel(
    val ciEmail: String,
    val paypalEmail: String?,
    val zipCode: String?,
    val phoneNumber: String?,
    val phoneNumberVerified: Boolean
) : BaseNetworkModel<UserProfileModel> {

    override fun build() = run {
        // An empty ciEmail is reported as missing because it becomes the model's email.
        if (ciEmail.isEmpty()) {
            this.assertMissingPropertyValue("ciEmail")
        }

        // A null paypalEmail is allowed, but an empty string is reported, so null passes and "" is
        // flagged.
        if (paypalEmail?.isEmpty() == true) {
            this.assertMissingPropertyValue("paypalEmail")
        }

        // A null zipCode becomes an empty string, while paypalEmail and phoneNumber keep null
        // as-is.
        UserProfileModel(
            email = ciEmail,
            paypalEmail = paypalEmail,
            zipCode = zipCode.orEmpty(),
            phoneNumber = phoneNumber,
            phoneNumberVerified = phoneNumberVerified
        )
    }
}
