/*
 * Passes only permission states equal to Allowed; an item that is not a PermissionState throws
 * ClassCastException.
 */
package app.account.presenter.contracts

import com.obletix.ciapp.account.view.PermissionController.PermissionState
import io.reactivex.rxjava3.functions.Predicate

object NonNullPredicate : Predicate<Any> {
    @Throws(Exception::class)
    override fun test(it: Any): Boolean {
        return (it as PermissionState) == PermissionState.Allowed
    }
}
