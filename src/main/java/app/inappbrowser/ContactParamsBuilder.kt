/*
 * Collects contact-page query parameters through chained calls that each return the builder. An
 * email is added only when the user and its email are both present, and a repeated message
 * overwrites the previous one.
 */
package app.inappbrowser

import app.resource.state.Optional
import com.obletix.ciapp.account.model.UserAccountModel

class ContactParamsBuilder {
    val params = HashMap<String, String>()

    fun withUser(optionalUser: Optional<UserAccountModel>): ContactParamsBuilder {
        optionalUser.value?.let {
            it.email?.let { email ->
                params["email_id"] = email
            }
        }
        return this
    }

    fun withFirstMessage(message: String): ContactParamsBuilder {
        params["first_message"] = message
        return this
    }
}
