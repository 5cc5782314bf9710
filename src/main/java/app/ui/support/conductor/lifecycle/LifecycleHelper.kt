/*
 * Turns a controller's lifecycle callbacks into a stream of events, kept in a subject that also
 * remembers the latest one. AutoDispose reads the current event through peekLifecycle, looks up
 * its matching end event in the fixed table, and ends the subscription when lifecycle emits that
 * event.
 */
package app.ui.support.conductor.lifecycle

import android.content.Context
import android.view.View
import autodispose2.lifecycle.CorrespondingEventsFunction
import autodispose2.lifecycle.LifecycleEndedException
import autodispose2.lifecycle.LifecycleScopeProvider
import com.bluelinelabs.conductor.Controller
import com.obletix.ciapp.common.helpers.conductor.autodispose.ControllerEvent
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject

/**
 * Follows a controller's lifecycle, so that subscriptions made while it is in one state end when
 * that state ends (a view subscription ends when the view is destroyed).
 */
internal class LifecycleHelper(controller: Controller) : LifecycleScopeProvider<ControllerEvent> {

    /**
     * Starts at CREATE, so peekLifecycle has a value before any callback fires; it keeps that
     * value until the controller sends its first callback after this helper is made.
     */
    private val events = BehaviorSubject.createDefault(ControllerEvent.CREATE)

    init {
        // The pre* hooks emit before the controller tears a state down, so subscriptions end while
        // the view or context is still there.
        controller.addLifecycleListener(object : Controller.LifecycleListener() {
            override fun postContextAvailable(controller: Controller, context: Context) =
                events.onNext(ControllerEvent.CONTEXT_AVAILABLE)

            override fun postCreateView(controller: Controller, view: View) = events.onNext(ControllerEvent.CREATE_VIEW)

            override fun preAttach(controller: Controller, view: View) = events.onNext(ControllerEvent.ATTACH)

            override fun preDetach(controller: Controller, view: View) = events.onNext(ControllerEvent.DETACH)

            override fun preDestroyView(controller: Controller, view: View) = events.onNext(ControllerEvent.DESTROY_VIEW)

            override fun preContextUnavailable(controller: Controller, context: Context) =
                events.onNext(ControllerEvent.CONTEXT_UNAVAILABLE)

            override fun preDestroy(controller: Controller) = events.onNext(ControllerEvent.DESTROY)
        })
    }

    /**
     * hide() stops callers from casting back to the subject and pushing events of their own.
     */
    override fun lifecycle(): Observable<ControllerEvent> = events.hide()

    override fun correspondingEvents(): CorrespondingEventsFunction<ControllerEvent> = CORRESPONDING_EVENTS

    override fun peekLifecycle(): ControllerEvent? = events.value

    private companion object {
        val CORRESPONDING_EVENTS = CorrespondingEventsFunction<ControllerEvent> { event ->
            when (event) {
                ControllerEvent.CREATE -> ControllerEvent.DESTROY
                ControllerEvent.CONTEXT_AVAILABLE -> ControllerEvent.CONTEXT_UNAVAILABLE
                ControllerEvent.CREATE_VIEW -> ControllerEvent.DESTROY_VIEW
                ControllerEvent.ATTACH -> ControllerEvent.DETACH
                // A subscription made after detach ends when the view is destroyed; for example,
                // current DETACH maps to DESTROY_VIEW.
                ControllerEvent.DETACH -> ControllerEvent.DESTROY_VIEW
                ControllerEvent.DESTROY_VIEW -> ControllerEvent.CONTEXT_UNAVAILABLE
                ControllerEvent.CONTEXT_UNAVAILABLE -> ControllerEvent.DESTROY
                // Once DESTROY is the latest event, binding a new subscription fails at once
                // instead of waiting for an event that will not come.
                ControllerEvent.DESTROY -> throw LifecycleEndedException("Cannot bind to Controller lifecycle after destroy.")
            }
        }
    }
}
