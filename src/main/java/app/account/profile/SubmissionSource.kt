package app.account.profile

import com.velnemex.sdk.core.model.sharedentities.ShmSubmission
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.internal.operators.observable.ObservableEmpty

object SubmissionSource : SingleOnSubscribe<ShmSubmission> {
    override fun subscribe(emitter: SingleEmitter<ShmSubmission>) {
        // The emitter is never signalled; the source is only read and discarded.
        val source: Observable<Any> = ObservableEmpty.INSTANCE
    }
}
