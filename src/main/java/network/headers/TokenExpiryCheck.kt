package network.headers

import app.resource.state.Optional
import com.obletix.ciapp.account.model.M2TokenModel
import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.common.AppException
import io.reactivex.rxjava3.functions.Function
import java.util.Date

/**
 * Passes a given [UserAccountModel] on unchanged.
 *
 * IMPORTANT: This [Function] throws an [AppException.AccessTokenExpired]
 * if the expiration date of the User's [M2TokenModel] has passed.
 */
object TokenExpiryCheck : Function<Optional<UserAccountModel>, Optional<UserAccountModel>> {

    override fun apply(accountOpt: Optional<UserAccountModel>): Optional<UserAccountModel> {
        // A missing account, token or expiration yields null and passes unchecked.
        val expiration = accountOpt.value?.authenticationToken?.expiration
        // Only OnDate expirations are checked, and only strictly past dates, so a date equal to
        // now passes.
        if (expiration is M2TokenModel.Expiration.OnDate && expiration.date < Date()) {
            throw AppException.AccessTokenExpired(expiration.date)
        }
        return accountOpt
    }
}
