package app.account.profile

import com.velnemex.sdk.core.model.sharedentities.ShmSubmission
import y.b.j0.b.a0_2
import y.b.j0.b.c0_2
import y.b.j0.b.r_2
import y.b.j0.e.e.d.j

object SubmissionSource : c0_2<ShmSubmission> {
    override fun a(emitter: a0_2<in ShmSubmission>) {
        // The emitter is never signalled; the source is only read and discarded.
        val source: r_2<Any> = j.a
    }
}
