/*
 * Adapts a one-argument state callback to the (permission, state) callback shape that permission
 * requests hold.
 */
package com.obletix.ciapp.common.permission

import app.permission.PermissionState

class PermissionsContract {
  internal class Request1 (private val callback: (PermissionState) -> Unit) : (String, PermissionState) -> Unit {
    override fun invoke(permission: String, state: PermissionState) {
      // The permission name is ignored; only the state is passed on.
      this.callback(state)
    }
  }
}
