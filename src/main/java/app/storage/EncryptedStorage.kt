/*
 * Decorates another RxStorage so that values are kept as encrypted JSON strings while keys pass
 * through unchanged. save serializes, encrypts and delegates. observe reads the stored string and,
 * through DeserializingMapper, decrypts and parses each emission. remove delegates unchanged.
 */
package app.storage

import app.resource.state.Optional
import app.resource.state.toOptional
import com.obletix.ciapp.common.AppException
import com.obletix.ciapp.common.extensions.decrypt
import com.obletix.ciapp.common.extensions.deserializeJson
import com.obletix.ciapp.common.extensions.encrypt
import com.obletix.ciapp.common.extensions.serializeJson
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

open class EncryptedStorage(private val rxShared: RxStorage) : EncryptedRxStorage {
    override fun <T> save(key: String, value: T): Completable {
        // Deferring runs serialization at subscribe time, so a null JSON result reaches the
        // subscriber as a SerializationError error signal instead of throwing at call time.
        return Completable.defer {
            value.serializeJson()?.let { data ->
                rxShared.save(key, data.encrypt())
            } ?: throw AppException.SerializationError(value)
        }
    }

    override fun <T> observe(key: String, typeClass: Class<T>): Observable<Optional<T>> {
        // The inner store is always read as String, because save wrote encrypted text under the
        // same key.
        return rxShared.observe(key, String::class.java)
                .map(DeserializingMapper(typeClass))
    }

    override fun remove(key: String): Completable {
        return rxShared.remove(key)
    }

    class DeserializingMapper<T>(private val clazz: Class<T>) : Function<Optional<String>, Optional<T>> {
        /**
         * Absent stays Absent without calling decrypt, and Present text is decrypted and then
         * parsed into clazz.
         */
        override fun apply(option: Optional<String>): Optional<T> = when (option) {
            is Optional.Present -> option.value.decrypt().deserializeJson(clazz).toOptional()
            is Optional.Absent -> Optional.Absent()
        }
    }

}
