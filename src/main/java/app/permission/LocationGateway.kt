package app.permission

import android.app.Activity
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

/**
 * Asks for runtime permissions and reports their states as they change.
 */
interface LocationGateway {
    fun hasRequested(permission: String): Boolean
    fun observeState(permission: String, activity: Activity): Observable<PermissionState>
    fun requestPermission(permission: String, activity: Activity): Single<PermissionState>
    fun requestPermissions(permissions: List<String>, activity: Activity): Observable<Pair<String, PermissionState>>
}
