/*
 * Test double for the location gateway whose streams and pending flag come from the constructor.
 * Requests and observations return the supplied stream whatever permission is asked for, and a
 * null argument throws UninitializedPropertyAccessException at call time. The single-permission
 * request is built on the multi-permission one.
 */
package app.permission.mock

import android.app.Activity
import app.permission.LocationGateway
import app.permission.PermissionState
import kotlin.UninitializedPropertyAccessException
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

class PermissionRequesterMock(
    private val observeObs: Observable<PermissionState>? = null,
    private val requestObs: Observable<Pair<String, PermissionState>>? = null,
    private val requestPending: Boolean? = null
) : LocationGateway {

    override fun hasRequested(permission: String): Boolean =
        requestPending ?: throw UninitializedPropertyAccessException("isRequestPendingMock must be setup")

    override fun requestPermissions(
        permissions: List<String>,
        activity: Activity
    ): Observable<Pair<String, PermissionState>> {
        // The same stream is returned for any permission list; the arguments are not read.
        return requestObs
            ?: throw UninitializedPropertyAccessException("requestObs must be setup")
    }

    override fun observeState(permission: String, activity: Activity): Observable<PermissionState> {
        return observeObs
            ?: throw UninitializedPropertyAccessException("observeObs must be setup")
    }

    /**
     * Takes the state from the first emitted pair; if requestObs completes empty, the Single fails
     * with NoSuchElementException, and a missing requestObs throws before any Single is built.
     */
    override fun requestPermission(permission: String, activity: Activity): Single<PermissionState> =
        requestPermissions(listOf(permission), activity).map { it.second }.firstOrError()
}
