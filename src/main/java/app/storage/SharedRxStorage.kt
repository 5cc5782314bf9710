/*
 * Bridges PreferenceStorage to RxStorage. save and remove do their writes only when the returned
 * Completable is subscribed. observe first emits the key's current value, then registers a change
 * listener and emits again each time that key changes in this store. Because startWith subscribes
 * the initial source first, the listener is registered only after that first read completes.
 * Disposing the stream unregisters the listener.
 */
package app.storage

import android.content.SharedPreferences
import app.resource.state.Optional
import app.resource.state.toOptional
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Cancellable

open class SharedRxStorage(private val shared: PreferenceStorage) : RxStorage {
    override fun <T> save(key: String, value: T): Completable {
        return Completable.defer {
            shared.put(key, value)
            Completable.complete()
        }
    }

    override fun <T> observe(key: String, typeClass: Class<T>): Observable<Optional<T>> {
        return Observable.create(PreferenceObservable(key, typeClass))
                .startWith(ObservableSource<Optional<T>> {
                    // The initial source emits the value read at subscribe time and then
                    // completes, which lets the concatenation move on to the listener-backed
                    // source.
                    it.onNext(shared.get(key, typeClass).toOptional())
                    it.onComplete()
                })
    }

    override fun remove(key: String): Completable {
        return Completable.defer {
            shared.remove(key)
            Completable.complete()
        }
    }

    inner class PreferenceObservable<T>(private val key: String, private val typeClass: Class<T>) :
            ObservableOnSubscribe<Optional<T>> {

        /**
         * Each subscriber gets its own listener, and setCancellable ties its removal to that
         * subscription's disposal, so no listener stays registered after disposal.
         */
        override fun subscribe(emitter: ObservableEmitter<Optional<T>>) {
            val listener = PreferenceListener(emitter)
            shared.registerListener(listener)
            emitter.setCancellable(PreferenceCancellable(listener))
        }

        inner class PreferenceListener(private val emitter: ObservableEmitter<Optional<T>>) : SharedPreferences.OnSharedPreferenceChangeListener {
            override fun onSharedPreferenceChanged(pref: SharedPreferences, key: String?) {
                // Callbacks can arrive for any key and for other preference stores, so both checks
                // filter down to this key in this store. The value is read again from shared
                // instead of being taken from the callback.
                if (shared.appliesTo(pref) && key == this@PreferenceObservable.key) {
                    emitter.onNext(shared.get(this@PreferenceObservable.key, typeClass).toOptional())
                }
            }
        }

        inner class PreferenceCancellable(private val listener: SharedPreferences.OnSharedPreferenceChangeListener) : Cancellable {
            override fun cancel() {
                shared.unregisterListener(listener)
            }
        }
    }

}
