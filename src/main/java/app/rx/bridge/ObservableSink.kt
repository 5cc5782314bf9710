/*
 * Forwards Sink values and completion to an ObservableEmitter, so Sink-based code can drive an
 * Observable.
 */
package app.rx.bridge

import io.reactivex.rxjava3.core.ObservableEmitter

/**
 * Adapts [ObservableEmitter] to [Sink].
 */
class ObservableSink<T : Any>(private val emitter: ObservableEmitter<T>) : Sink<T>
{
    override fun onNext(value: T)
    {
        emitter.onNext(value)
    }

    override fun onComplete()
    {
        emitter.onComplete()
    }
}
