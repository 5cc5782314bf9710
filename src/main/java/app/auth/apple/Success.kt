/*
 * Carries the signed-in user account as a successful outcome.
 */
package app.auth.apple

import com.obletix.ciapp.account.model.UserAccountModel

data class Success(val userAccount: UserAccountModel)
