/*
 * Moves data from the legacy account session into the migration repository and then refreshes the
 * user profile, reporting progress as Resource values. getTaskState defers MigrationSupplier,
 * which emits Loading then Success when logged in, or just Success otherwise. The logged-in path
 * runs MigrateDataTask, then the legacy logout, then UpdateProfileTask. Errors are logged, posted
 * to errorReporter and turned into Success, so subscribers always see Success rather than an
 * error.
 */
package com.obletix.ciapp.migration

import app.account.repository.AccountRepository2
import app.dashboard.events.ActivateOfferEvents
import app.result.Resource
import app.migration.MigrationRepository
import app.migration.TaskStateSource
import app.migration.TaskStateMapper
import app.migration.EmptyResultMapper
import app.account.session.AccountSession
import com.obletix.ciapp.common.extensions.lazyInject
import com.obletix.ciapp.common.logger.QLog
import com.obletix.ciapp.common.reporting.ErrorEvent
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Supplier

private const val TAG = "Migration"

class MigrationInteractor : TaskStateSource {

  /**
   * Each dependency is resolved lazily on first use.
   */
  private val legacyStore: AccountSession by lazyInject()
  private val migratedStore: MigrationRepository by lazyInject()
  private val preferences: AccountRepository2 by lazyInject()
  private val errorReporter: ActivateOfferEvents by lazyInject()

  /**
   * Run through Completable.defer, so the legacy values are read at subscription time. The
   * installation id goes first, and a failure there skips the user account.
   */
  private inner class MigrateDataTask : Supplier<Completable> {
    override fun get(): Completable {
      QLog.logDebug(TAG) { "Migrating data/settings" }
      val migrateInstallationId = migrateValue(
        legacyStore::accessToken,
        migratedStore::setMigratedInstallationId,
        legacyStore::refreshObservable)
      val migrateUserAccount = migrateValue(
        legacyStore::userAccount,
        migratedStore::setMigratedUserAccount,
        legacyStore::userObservable)
      return migrateInstallationId
        .andThen(migrateUserAccount)
        .doOnError(Consumer { QLog.logWarning(TAG) { "Error migrating data/settings" } })
    }
  }

  inner class MigrationSupplier : Supplier<Observable<Resource>> {
    override fun get(): Observable<Resource> {
      // first, determine if we're logged in
      return if (legacyStore.isLoggedIn) {
        Observable.create { emitter: ObservableEmitter<Resource> ->
          // we've got data to migrate
          emitter.onNext(Resource.Loading)

          // Migration and logout run in order. A failure in either skips the later steps and goes
          // to MigrationErrorRecovery, which ends the stream with Success.
          val migrate = Completable.defer(MigrateDataTask())
            .andThen(legacyStore.logoutObservable)
            .doOnError(MigrationErrorRecovery(emitter))
            .doOnComplete { QLog.logDebug(TAG) { "Migration completed" } }

          // The inner subscription is handed to the emitter, so disposing the downstream disposes
          // it too. onErrorComplete turns a migration or profile error into completion, after it
          // is posted, so EmitSuccessAction still runs.
          emitter.setDisposable(migrate.andThen(Completable.defer(UpdateProfileTask()))
            .doOnError(Consumer { error: Throwable -> errorReporter.post(ErrorEvent.MigrationError(error)) })
            .onErrorComplete()
            .toObservable<Any>()
            .doOnComplete(EmitSuccessAction(emitter))
            .subscribe())
        }
      } else {
        // when not logged in, presume nothing to migrate -- success!
        Observable.just(Resource.Success)
      }
    }
  }

  private inner class MigrationErrorRecovery(private val emitter: ObservableEmitter<Resource>) :
    Consumer<Throwable> {
    override fun accept(t: Throwable) {
      QLog.logWarning(TAG) { "Migration failed to complete" }
      emitter.onNext(Resource.Success)
      emitter.onComplete()
    }
  }

  // Copies a value from the legacy store into the migrated store and then removes it from the legacy store;
  // a missing value completes right away and any failure becomes an error Completable.
  private fun <T : Any> migrateValue(
    getter: () -> T?,
    setter: (T) -> Completable,
    remover: () -> Completable
  ): Completable {
    // Exceptions thrown while building the chain, by the getter or by the setter and remover
    // calls, are caught here. For example, a null value completes without calling the setter or
    // the remover.
    return try {
      val value = getter()
      if (value != null) {
        setter(value).andThen(remover())
      } else {
        Completable.complete()
      }
    } catch (throwable: Throwable) {
      Completable.error(throwable)
    }
  }

  /**
   * This outer guard catches errors from MigrationSupplier itself, such as a failing login check,
   * and maps them to Success.
   */
  override fun getTaskState(): Observable<Resource> {
    return Observable.defer(MigrationSupplier())
      .doOnError(Consumer { error: Throwable ->
        QLog.logWarning(TAG) { "Error during migration" }
        errorReporter.post(ErrorEvent.MigrationError(error))
      })
      // no matter what happens, we're successful here
      .onErrorReturnItem(Resource.Success)
  }

  private inner class EmitSuccessAction(private val emitter: ObservableEmitter<Resource>) : Action {
    override fun run() {
      emitter.onNext(Resource.Success)
      emitter.onComplete()
    }
  }

  /**
   * The refreshed account is passed through TaskStateMapper and then EmptyResultMapper into a
   * Completable.
   */
  private inner class UpdateProfileTask : Supplier<Completable> {
    override fun get(): Completable {
      QLog.logDebug(TAG) { "Updating user profile data" }
      return preferences.refreshAccount()
        .flatMap(TaskStateMapper)
        .flatMapCompletable(EmptyResultMapper)
        .doOnComplete { QLog.logDebug(TAG) { "User profile update completed" } }
        .doOnError(Consumer { QLog.logWarning(TAG) { "User profile update failed" } })
    }
  }
}
