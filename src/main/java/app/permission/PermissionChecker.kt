package app.permission

import android.app.Activity

/**
 * Reads the state of runtime permissions.
 */
interface PermissionChecker {
    fun isGranted(permission: String): Boolean
    fun checkState(permission: String, activity: Activity): PermissionState
}
