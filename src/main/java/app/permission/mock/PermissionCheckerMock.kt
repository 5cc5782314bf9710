/*
 * Test double for the permission checker that answers from a granted-permission list and a
 * per-permission state map given at construction; a null argument makes the matching method throw
 * UninitializedPropertyAccessException.
 */
package app.permission.mock

import android.app.Activity
import app.permission.PermissionChecker
import app.permission.PermissionState
import kotlin.UninitializedPropertyAccessException

class PermissionCheckerMock(
    private val grantedPermissions: List<String>? = null,
    private val permissionStates: Map<String, PermissionState>? = null,
    // Accepted but not read by this mock.
    requestStates: Map<String, PermissionState>? = null,
    requestPending: Boolean? = null
) : PermissionChecker {
    /**
     * A permission absent from a supplied list answers false; only a null list throws.
     */
    override fun isGranted(permission: String): Boolean {
        return grantedPermissions?.contains(permission)
            ?: throw UninitializedPropertyAccessException("isGrantedMock must be setup")
    }

    /**
     * A permission missing from a supplied map also throws, because the null lookup falls through
     * to the elvis branch.
     */
    override fun checkState(permission: String, activity: Activity): PermissionState {
        return permissionStates?.get(permission)
            ?: throw UninitializedPropertyAccessException("getStateMock must be setup")
    }
}
