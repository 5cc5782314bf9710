package com.obletix.ciapp.common.database

import android.os.HandlerThread
import android.os.Looper
import android.os.Process
import app.dashboard.events.ActivateOfferEvents
import app.resource.state.Optional
import com.obletix.ciapp.common.logger.QLog
import com.obletix.ciapp.common.reporting.ErrorEvent
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.Scheduler
import io.realm.Case
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmList
import io.realm.RealmModel
import io.realm.RealmQuery
import io.realm.RealmResults
import java.lang.reflect.ParameterizedType
import kotlin.LazyThreadSafetyMode
import org.koin.core.context.KoinContextHandler

/**
 * Looper of a dedicated background thread on which all Realm work is done.
 */
private val realmThreadLooper: Looper by lazy {
    // The lazy delegate starts this thread once and never quits it.
    val handlerThread = HandlerThread("CouponsRealmThread", Process.THREAD_PRIORITY_BACKGROUND)
    handlerThread.start()
    handlerThread.looper
}

/**
 * The [Scheduler] bound to the dedicated Realm thread's looper.
 */
internal val realmScheduler: Scheduler by lazy { AndroidSchedulers.from(realmThreadLooper, true) }

internal val errorReporter: ActivateOfferEvents by lazy(LazyThreadSafetyMode.NONE) {
    KoinContextHandler.get().get<ActivateOfferEvents>()
}

/**
 * Create a [Completable] that runs [transaction] asynchronously on a Realm opened with [configuration].
 */
internal fun createTransactionCompletable(
    configuration: RealmConfiguration,
    transaction: (Realm) -> Unit
): Completable {
    return Completable.create { emitter ->
        try {
            // Realm's async transactions need a Looper on the calling thread;
            // subscribeOn(realmScheduler) supplies it. The instance is closed by use as soon as
            // the transaction has been queued.
            Realm.getInstance(configuration).use { realm ->
                realm.executeTransactionAsync(transaction, emitter::onComplete, emitter::onError)
            }
        } catch (t: Throwable) {
            QLog.logError("Storage", t) { "Unhandled exception in Realm database" }
            errorReporter.report(ErrorEvent.UnhandledDatabaseError(t))
            emitter.onError(t)
        }
    }.subscribeOn(realmScheduler)
}

/**
 * Create an [Observable] that emits the results of a query and emits again whenever those results change.
 *
 * @param configuration  A [RealmConfiguration] storing information about the Realm to query.
 * @param query          Builds the [RealmQuery] to run against the opened [Realm].
 */
internal fun <T : RealmModel> createFindAllObservable(
    configuration: RealmConfiguration,
    query: (Realm) -> RealmQuery<T>
): Observable<Optional<List<T>>> {
    // Defer gives every subscriber its own Realm, results and listener, so one subscriber's
    // dispose never closes another's Realm.
    return Observable.defer<Optional<List<T>>> {
        var realmReference: Realm? = null
        var resultsReference: RealmResults<T>? = null
        var listenerReference: ((RealmResults<T>) -> Unit)? = null
        Observable.create<Optional<List<T>>> { emitter ->
            try {
                val realm = Realm.getInstance(configuration)
                realmReference = realm
                val results = query(realm).findAll()
                listenerReference = addEmitListener(results, emitter).also { it(results) }
                resultsReference = results
            } catch (t: Throwable) {
                QLog.logError("Storage", t) { "Unhandled exception in Realm database" }
                errorReporter.report(ErrorEvent.UnhandledDatabaseError(t))
                // A failure emits Absent instead of an error, so the stream neither terminates nor
                // emits again.
                emitter.onNext(Optional.Absent())
            }
        }.doOnDispose {
            // Runs on the Realm thread because of unsubscribeOn, which Realm's thread-confined
            // instances require. The listener is removed before the Realm that owns the results is
            // closed.
            listenerReference?.let { l ->
                QLog.logVerbose("Storage") { "Removing Realm change listener" }
                resultsReference?.removeChangeListener(l)
            }
            realmReference?.close()
        }
    }.subscribeOn(realmScheduler).unsubscribeOn(realmScheduler)
}

/**
 * Get a [List] of [Class]es of [RealmModel]s that are linked to the provided [cls]. This will recursively look for
 * other [RealmModel]s that linked to the provided [RealmModel]s.
 */
@Suppress("UNCHECKED_CAST")
internal fun getLinkedModelClasses(cls: Class<out RealmModel>): List<Class<out RealmModel>> {
    // A class reached through several fields appears once per path, so the list may hold
    // duplicates.
    val linkedModels = mutableListOf<Class<out RealmModel>>()

    // Attempt to add the model's class, as well as any more "linked objects"
    fun addWithLinks(linkedModelClass: Class<out RealmModel>) {
        linkedModels.add(linkedModelClass)
        linkedModels.addAll(getLinkedModelClasses(linkedModelClass))
    }

    cls.declaredFields.forEach {
        // If the field is a Realm model, then add it
        if (RealmModel::class.java.isAssignableFrom(it.type)) {
            addWithLinks(it.type as Class<out RealmModel>)
        }
        // Otherwise, if the field is a Realm list, then handle the underlying objects
        else if (it.type.isAssignableFrom(RealmList::class.java)) {
            val genericType = it.genericType
            if (genericType is ParameterizedType) {
                // Only the first type argument is examined, as in RealmList<X>.
                val realmModel = genericType.actualTypeArguments[0] as Class<*>
                if (RealmModel::class.java.isAssignableFrom(realmModel)) {
                    addWithLinks(realmModel as Class<out RealmModel>)
                }
            }
        }
    }

    return linkedModels
}

internal fun Boolean.toRealmCase(): Case {
    // For example, true gives Case.SENSITIVE and false gives Case.INSENSITIVE.
    return if (this) Case.SENSITIVE else Case.INSENSITIVE
}

internal fun <T> addEmitListener(
    results: RealmResults<T>,
    emitter: ObservableEmitter<Optional<List<T>>>
): (RealmResults<T>) -> Unit {
    // Empty results are emitted as Absent rather than an empty list. Non-empty results are copied
    // into a new List on each change.
    val realmChangeListener: (RealmResults<T>) -> Unit = { result ->
        if (result.isEmpty()) {
            emitter.onNext(Optional.Absent())
        } else {
            emitter.onNext(Optional.Present(result.toList()))
        }
    }
    results.addChangeListener(realmChangeListener)
    return realmChangeListener
}
