package location

import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.core.Observer

/**
 * Emits [Ready] once and completes; used as the fallback when a location request
 * times out.
 */
object OnceEmitter : ObservableSource<LocationResult> {

    /**
     * Every subscriber gets Ready followed by completion immediately, so the stream ends after
     * this value.
     */
    override fun subscribe(observer: Observer<in LocationResult>) {
        observer.onNext(Ready)
        observer.onComplete()
    }
}
