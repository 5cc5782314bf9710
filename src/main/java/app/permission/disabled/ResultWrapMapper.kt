/*
 * Wraps a permission state in an Observable that emits it once and completes, so it fits where a
 * source-returning function is needed.
 */
package app.permission.disabled

import app.permission.PermissionState
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function

object ResultWrapMapper : Function<PermissionState, ObservableSource<out PermissionState>> {
    override fun apply(t: PermissionState): ObservableSource<out PermissionState> = Observable.just(t)
}
