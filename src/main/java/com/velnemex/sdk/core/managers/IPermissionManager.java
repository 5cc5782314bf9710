/*
 * Contract for checking one PermissionConfiguration: whether it is granted, and whether a
 * rationale may be shown for it.
 */
package com.velnemex.sdk.core.managers;

import com.velnemex.sdk.core.model.permission.PermissionConfiguration;

public interface IPermissionManager {

    boolean canShowPermissionRational(PermissionConfiguration permissionConfiguration);

    boolean isPermissionGranted(PermissionConfiguration permissionConfiguration);

}
