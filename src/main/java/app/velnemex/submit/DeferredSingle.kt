/*
 * Bridges an RxJava 3 single source into an RxJava 2 Single. Subscribing passes a wrapping
 * observer to the source. That observer relays success and error to the RxJava 2 observer and
 * hands itself down as the disposable.
 */
package app.velnemex.submit

import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.core.SingleSource

class DeferredSingle<T : Any>(
    private val source: SingleSource<T>?
) : Single<T>() {

    override fun subscribeActual(observer: io.reactivex.SingleObserver<in T>) {
        source!!.subscribe(DeferredObserver(observer))
    }

    class DeferredObserver<T : Any>(
        private val downstream: io.reactivex.SingleObserver<in T>
    ) : SingleObserver<T>, Disposable {

        private var disposable: io.reactivex.rxjava3.disposables.Disposable? = null

        /**
         * Relies on onSubscribe having stored the upstream disposable first; until then, both
         * dispose and isDisposed throw at the !!.
         */
        override fun dispose() {
            disposable!!.dispose()
        }

        override fun isDisposed(): Boolean {
            return disposable!!.isDisposed
        }

        override fun onSuccess(value: T) {
            downstream.onSuccess(value)
        }

        override fun onSubscribe(d: io.reactivex.rxjava3.disposables.Disposable) {
            disposable = d
            // The upstream handle is stored before handing this down, so disposal from downstream
            // reaches the source.
            downstream.onSubscribe(this)
        }

        override fun onError(e: Throwable) {
            downstream.onError(e)
        }
    }

    companion object {
        init {
            // An instance without a source is built once when the class loads and not kept.
            DeferredSingle<Any>(null)
        }
    }
}
