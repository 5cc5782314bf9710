/*
 * Maps permission contexts to reported strings. The empty companion object lets
 * fromPermissionContext be declared as an extension and called as
 * PermissionEventContextValues.fromPermissionContext(...).
 */
package com.obletix.ciapp.common.reporting.observers

import com.obletix.ciapp.common.reporting.DataReporterPermissionContext

enum class PermissionEventContextValues(val value: String) {
    JOIN_FLOW("join"),
    NEARBY_STORES("nearbyStores");
    companion object
}

fun PermissionEventContextValues.Companion.fromPermissionContext(context: DataReporterPermissionContext) = when (context) {
    DataReporterPermissionContext.JOIN_FLOW -> PermissionEventContextValues.JOIN_FLOW
    DataReporterPermissionContext.NEARBY_STORES -> PermissionEventContextValues.NEARBY_STORES
}
