/*
 * Plugs into Retrofit as a call adapter factory that hands work to the RxJava 3 adapter and
 * rewrites the error path of each stream it returns. The get method probes the RxJava 3 factory
 * and, for return types it supports, builds a CallAdapterWrapper. Retrofit then asks the wrapper
 * for its response type, which also records the model class, and calls adapt for each request.
 * When a stream fails, its error goes through wrapThrowable with that model class, and
 * deserialization errors are logged and reported before they reach the subscriber.
 */
package com.obletix.ciapp.common.network.retrofit

import com.obletix.ciapp.common.AppException
import com.obletix.ciapp.common.extensions.wrapThrowable
import com.obletix.ciapp.common.logger.QLog
import com.obletix.ciapp.common.reporting.ErrorEvent
import app.dashboard.events.ActivateOfferEvents
import hu.akarnokd.rxjava3.retrofit.RxJava3CallAdapterFactory
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import java.lang.reflect.Type
import kotlin.LazyThreadSafetyMode
import org.koin.core.context.KoinContextHandler

/**
 * Wraps the RxJava 3 call adapter so that deserialization errors are mapped to
 * [AppException.DeserializationError], logged and reported.
 */
class RxJava3CallAdapterWrapperFactory : CallAdapter.Factory() {

    /**
     * Each call creates a fresh RxJava 3 factory only to test support, so the probe keeps no state
     * between return types.
     */
    override fun get(
        returnType: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): CallAdapter<*, *> {
        // A wrapper is returned only for return types the RxJava 3 factory supports; other types
        // go to the next adapter registered with Retrofit.
        if (RxJava3CallAdapterFactory.create().get(returnType, annotations, retrofit) == null) {
            return retrofit.nextCallAdapter(this, returnType, annotations)
        }
        // The wrapper is typed with Any because Retrofit only sees the erased CallAdapter it
        // returns.
        return CallAdapterWrapper<Any>(returnType, annotations, retrofit)
    }

    class CallAdapterWrapper<R>(
        returnType: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ) : CallAdapter<R, Any> {
        /**
         * Built on first use with the default synchronized lazy, and the !! cannot fail because
         * get creates the wrapper only after the same probe returned non-null.
         */
        private val callAdapter by lazy {
            RxJava3CallAdapterFactory.create()
                .get(returnType, annotations, retrofit)!! as CallAdapter<R, Any>
        }

        /**
         * Resolved from the global Koin context only when the first deserialization error is
         * reported, and with no locking, so concurrent first use may resolve it twice.
         */
        private val errorReporter: ActivateOfferEvents by lazy(LazyThreadSafetyMode.NONE) {
            KoinContextHandler.get().get<ActivateOfferEvents>()
        }

        /**
         * Must be set by responseType before any error is mapped, otherwise reading it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var modelClass: Class<*>

        /**
         * Adapts the call with the delegate adapter and replaces errors of the resulting stream
         * with their mapped form.
         */
        override fun adapt(call: Call<R>): Any {
            var delegate = callAdapter.adapt(call)

            // Each branch swaps the error for a new source of the same kind that emits exactly one
            // error, either the mapped or the original throwable, and no items.
            if (delegate is Single<*>) {
                delegate = (delegate as Single<Any>).onErrorResumeNext { throwable ->
                    Single.create { emitter ->
                        this.mapDeserializationError(throwable) {
                            emitter.onError(it)
                        }
                    }
                }
            } else if (delegate is Observable<*>) {
                delegate = (delegate as Observable<Any>).onErrorResumeNext { throwable ->
                    Observable.create { emitter ->
                        this.mapDeserializationError(throwable) {
                            emitter.onError(it)
                        }
                    }
                }
            } else if (delegate is Completable) {
                delegate = delegate.onErrorResumeNext { throwable ->
                    Completable.create { emitter ->
                        this.mapDeserializationError(throwable) {
                            emitter.onError(it)
                        }
                    }
                }
            } else if (delegate is Flowable<*>) {
                delegate = (delegate as Flowable<Any>).onErrorResumeNext { throwable ->
                    Flowable.create<Any>({ emitter ->
                        this.mapDeserializationError(throwable) {
                            emitter.onError(it)
                        }
                    }, BackpressureStrategy.LATEST)
                }
            } else if (delegate is Maybe<*>) {
                delegate = (delegate as Maybe<Any>).onErrorResumeNext { throwable ->
                    Maybe.create { emitter ->
                        this.mapDeserializationError(throwable) {
                            emitter.onError(it)
                        }
                    }
                }
            }

            // Types that match none of the branches are returned unchanged, without any error
            // mapping.
            return delegate
        }

        /**
         * Returns the delegate's response type and remembers it as the model class used when
         * mapping errors.
         */
        override fun responseType(): Type {
            val type = callAdapter.responseType()
            // Only a plain class counts as a model; a parameterized type such as List<Item> is a
            // ParameterizedType, so it falls back to the marker class.
            modelClass = if (type is Class<*>) {
                type
            } else {
                UnknownResponseType::class.java
            }
            return type
        }

        /**
         * Maps [error] for [modelClass]; deserialization errors are logged and reported before
         * being emitted, other errors are emitted unchanged.
         */
        private fun mapDeserializationError(error: Throwable, emitError: (Throwable) -> Unit) {
            // The empty string is passed as the third argument; what happens next depends only on
            // the type of the exception that wrapThrowable returns.
            val exception = wrapThrowable(modelClass, error, "")
            if (exception is AppException.DeserializationError) {
                QLog.logError("Serialization") {
                    "Failed to deserialize object: error=${exception.toString()}"
                }
                errorReporter.report(ErrorEvent.DeserializationError(exception))
                emitError(exception)
            } else {
                emitError(error)
            }
        }
    }

    /**
     * Marker recorded as the model class when the response type is not a plain class.
     */
    class UnknownResponseType
}
