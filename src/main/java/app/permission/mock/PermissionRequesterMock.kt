package app.permission.mock

import android.app.Activity
import app.permissions.LocationGateway
import app.permissions.PermissionState
import kotlin.UninitializedPropertyAccessException
import io.reactivex.rxjava3.core.Observable

class PermissionRequesterMock(
    private val observeObs: Observable<PermissionState>? = null,
    private val requestObs: Observable<Pair<String, PermissionState>>? = null,
    private val requestPending: Boolean? = null
) : LocationGateway {

    override fun isRequestPending(permission: String): Boolean =
        requestPending ?: throw UninitializedPropertyAccessException("isRequestPendingMock must be setup")

    override fun request(
        permissions: List<String>,
        activity: Activity
    ): Observable<Pair<String, PermissionState>> {
        return requestObs
            ?: throw UninitializedPropertyAccessException("requestObs must be setup")
    }

    override fun observe(permission: String, activity: Activity): Observable<PermissionState> {
        return observeObs
            ?: throw UninitializedPropertyAccessException("observeObs must be setup")
    }
}
