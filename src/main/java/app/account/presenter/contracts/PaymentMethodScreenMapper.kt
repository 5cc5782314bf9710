package app.account.presenter.contracts

import app.resource.state.Optional
import com.obletix.ciapp.account.model.ProfileScreen
import com.obletix.ciapp.account.model.UserAccountModel
import io.reactivex.rxjava3.functions.Function

/**
 * The payment-method screen for an account: unlinking when PayPal is linked, linking otherwise.
 */
object PaymentMethodScreenMapper : Function<Optional<UserAccountModel>, ProfileScreen> {
    override fun apply(t: Optional<UserAccountModel>): ProfileScreen =
        if (t.value?.paymentMethod is UserAccountModel.PaymentMethod.PayPalAccount) ProfileScreen.UNLINK_PAYPAL
        else ProfileScreen.LINK_PAYPAL
}
