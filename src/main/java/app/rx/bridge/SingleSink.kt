package app.rx.bridge

import io.reactivex.rxjava3.core.SingleEmitter

/**
 * Adapts [SingleEmitter] to [Sink]; each value is delivered as success.
 */
class SingleSink<T : Any>(private val emitter: SingleEmitter<T>) : Sink<T>
{
    override fun onNext(value: T)
    {
        // Only the first onNext reaches subscribers, because a Single ignores any success after it
        // has terminated.
        emitter.onSuccess(value)
    }

    override fun onComplete()
    {
        // A single already terminates on success.
    }
}
