package app.ui.text

import android.app.Activity
import app.permission.PermissionState
import com.obletix.ciapp.common.permission.Permissions
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.functions.Action
import java.util.concurrent.Callable
import kotlin.jvm.internal.Ref

/**
 * Starts one observation of [permission]: emits its current state, then every result the
 * permission gets, through an observer kept in [observers] (and in [ref], for its removal).
 */
class PermissionStateSource(
    private val permissions: Permissions,
    private val observers: MutableList<Permissions.PermissionObserver>,
    private val permission: String,
    private val activity: Activity,
    private val ref: Ref.ObjectRef<Permissions.PermissionObserver?>
) : ObservableOnSubscribe<PermissionState> {
    override fun subscribe(emitter: ObservableEmitter<PermissionState>) {
        val observer = Permissions.PermissionObserver(permission, emitter)
        ref.element = observer
        observers.add(observer)
        // Results reach the observers only through the event bus.
        permissions.dispatcher.register(permissions)
        emitter.onNext(permissions.checkState(permission, activity))
    }
}

/** Ends an observation: its observer no longer gets results. */
class PermissionStateMapper(
    private val permissions: Permissions,
    private val permission: String,
    private val activity: Activity,
    private val ref: Ref.ObjectRef<Permissions.PermissionObserver?>
) : Action {
    override fun run() {
        permissions.observers.remove(ref.element)
    }
}

/** The permission's current state, read again when an observation fails. */
class PermissionStateFallback(
    private val permissions: Permissions,
    private val permission: String,
    private val activity: Activity
) : Callable<PermissionState> {
    override fun call(): PermissionState = permissions.checkState(permission, activity)
}
