/*
 * Saves new lifetime savings into the stored account, but only when the value differs from the
 * saved one. With no account or no change, it completes at once and writes nothing. As an RxJava
 * Function over a (savings, account) pair, it returns the Completable to subscribe to.
 */
package app.account.repository2

import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.common.logger.QLog
import app.resource.state.Optional
import kotlin.Pair
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.functions.Function

class LifetimeSavingsUpdater(private val repository: AccountRepositoryContract) :
    Function<Pair<UserAccountModel.LifetimeSavings, Optional<UserAccountModel>>, Completable> {

  override fun apply(array: Pair<UserAccountModel.LifetimeSavings, Optional<UserAccountModel>>): Completable {
    val (lifetimeSavings, userAccountOptional) = array
    return userAccountOptional.value?.run {
      val hasChanges = lifetimeSavings != this.lifetimeSavings
      if (hasChanges) {
        QLog.logDebug("Repository") { "Storing updated lifetime savings: $lifetimeSavings" }
        // Only lifetimeSavings is replaced in the copy that is saved.
        repository.saveUserAccount(copy(lifetimeSavings = lifetimeSavings))
      } else {
        Completable.complete()
      }
    } ?: Completable.complete()
  }
}
